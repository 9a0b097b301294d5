/*
 * Runs a dialog in which the user gets a phone number and exchanges it for a product code. Tapping
 * the number field opens GoogleMobileNumberSigninActivity; when it returns RESULT_OK, the number
 * is read from shared preferences under "PHONE_NUMBER" and the check button is enabled. The check
 * button registers a response observer, then requests a product code for that stored number. A
 * non-null reply saves "PRODUCT_CODE", marks the user logged in, notifies the host and closes the
 * dialog. A null reply clears the code and marks the user logged out. The host activity must
 * implement OnPhoneNumberCheckSuccessListener and ViewModelStoreOwner.
 */
package fi.brataza.androidapp.google.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.ProductCodeWithPhoneNumberResponse;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.google.GoogleMobileNumberSigninActivity;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

public class PhoneNumberLoginDialogFragment extends DialogFragment {

    /**
     * The request code lets onActivityResult recognise the result of the number sign-in activity.
     */
    private static final int REQUEST_PHONE_VERIFICATION_CHECK_PHONE = 10000;

    private static final String TAG = PhoneNumberLoginDialogFragment.class.getSimpleName();
    private ApiViewModel mApiViewModel;
    private SharedPrefManager mSharedPrefManager;
    private ProgressBar mProgressBarLoading;
    private TextView mPhoneNumber;
    private MaterialButton mCheckPhoneNumber;

    public interface OnPhoneNumberCheckSuccessListener {
        void onPhoneNumberCheckSuccess();
    }

    // Listener notified after a successful phone number check
    private OnPhoneNumberCheckSuccessListener onPhoneNumberCheckSuccessListener;

    public static PhoneNumberLoginDialogFragment newInstance() {
        return new PhoneNumberLoginDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_phone_number_check_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoping the ViewModel to the host activity lets this dialog share one ApiViewModel with
        // that activity's other screens. The cast fails if the context is not a
        // ViewModelStoreOwner.
        mApiViewModel = new ViewModelProvider((ViewModelStoreOwner) getContext()).get(ApiViewModel.class);
        mSharedPrefManager = new SharedPrefManager(getContext());

        mProgressBarLoading = view.findViewById(R.id.progressBarLoading);

        mPhoneNumber = view.findViewById(R.id.textViewDialogEnterPhoneNumber);
        mPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open new activity to retrieve phone number using Google API
                startActivityForResult(new Intent(getActivity(), GoogleMobileNumberSigninActivity.class), REQUEST_PHONE_VERIFICATION_CHECK_PHONE);
            }
        });

        mCheckPhoneNumber = view.findViewById(R.id.buttonDialogCheckPhoneNumber);
        // Stays disabled until a phone number is known, which happens either in onActivityResult
        // or in the stored-number check below.
        mCheckPhoneNumber.setEnabled(false);
        mCheckPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBarLoading.setVisibility(View.VISIBLE);
                // The observer is registered before the request is sent at the end of this
                // handler, so the reply is delivered to it.
                ApiViewModel.observeNextAnswer(mApiViewModel.getProductCodeWithPhoneNumberResponse(), getViewLifecycleOwner(), new Observer<ProductCodeWithPhoneNumberResponse>() {
                    @Override
                    public void onChanged(ProductCodeWithPhoneNumberResponse productCodeWithPhoneNumberResponse) {
                        mProgressBarLoading.setVisibility(View.GONE);
                        // A null response counts as a failed check.
                        if(productCodeWithPhoneNumberResponse != null) {
                            mSharedPrefManager.putString("PRODUCT_CODE", productCodeWithPhoneNumberResponse.getProductCode());
                            mSharedPrefManager.setLoggedIn();
                            // Non-null here only while the dialog is attached, between onAttach
                            // and onDetach.
                            onPhoneNumberCheckSuccessListener.onPhoneNumberCheckSuccess();
                            dismiss(); // Close dialog after successful code retrieval
                        } else {
                            mSharedPrefManager.putString("PRODUCT_CODE", "");
                            mSharedPrefManager.setLoggedOut();
                            try {
                                Toast.makeText(getContext(), R.string.signin_not_success_phone_check_failure, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                // Fails if we cannot find context for some reason
                            }
                        }
                    }
                });
                // Sends the number saved in preferences, not the text shown in the dialog.
                mApiViewModel.requestProductCode(mSharedPrefManager.getString("PHONE_NUMBER"));
            }
        });

        // If dialog was opened after successful phone number retrieval...
        if(mSharedPrefManager.hasPhoneNumber()) {
            // Enter retrieved phone number to the dialog
            mPhoneNumber.setText(mSharedPrefManager.getString("PHONE_NUMBER"));
            // Reopening the dialog after a number was saved allows the check to run straight away.
            mCheckPhoneNumber.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If retrieved phone number from Google API
        if (requestCode == REQUEST_PHONE_VERIFICATION_CHECK_PHONE && resultCode == Activity.RESULT_OK) {
            // The number is read from preferences rather than from the returned intent.
            mPhoneNumber.setText(mSharedPrefManager.getString("PHONE_NUMBER"));
            mCheckPhoneNumber.setEnabled(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Get OnPhoneNumberCheckSuccessListener implementation from context
        onPhoneNumberCheckSuccessListener = (OnPhoneNumberCheckSuccessListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the reference stops a detached dialog from holding on to its former activity.
        onPhoneNumberCheckSuccessListener = null;
    }
}
