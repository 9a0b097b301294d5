/*
 * Dialog that takes a code for the phone number it was created with, and submits the pair with the
 * stored location data through the activity-scoped ApiViewModel. On a tap, the response observer
 * is registered first and the request is sent after it. A non-empty product code is stored and
 * marks the user logged in. Otherwise a non-empty in-app code is passed on. Anything else logs the
 * user out and clears the stored code. The host activity hears of success through
 * OnFreeCodeSuccessListener, which onAttach requires it to implement.
 */
package fi.brataza.androidapp.google.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.LocationData;
import fi.brataza.androidapp.google.data.ProductCodeWithPhoneNumberResponse;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

public class FreeCodeDialogFragment extends DialogFragment {
    private static final String TAG = FreeCodeDialogFragment.class.getSimpleName();

    private OnFreeCodeSuccessListener onFreeCodeSuccessListener;

    public interface OnFreeCodeSuccessListener {
        void onFreeCodeSuccess(String inAppCode);
    }

    /**
     * Bundle key for the phone number argument.
     */
    public static final String PHONENUMBER = "PHONENUMBER";

    private ApiViewModel mApiViewModel;
    private SharedPrefManager mSharedPrefManager;

    public static SharedPrefManager getSharedPrefManager(FreeCodeDialogFragment freeCodeDialogFragment) {
        return freeCodeDialogFragment.mSharedPrefManager;
    }

    public static OnFreeCodeSuccessListener getOnFreeCodeSuccessListener(FreeCodeDialogFragment freeCodeDialogFragment) {
        return freeCodeDialogFragment.onFreeCodeSuccessListener;
    }

    public static ApiViewModel getApiViewModel(FreeCodeDialogFragment freeCodeDialogFragment) {
        return freeCodeDialogFragment.mApiViewModel;
    }

    private EditText mCode;

    public static EditText getCodeEditText(FreeCodeDialogFragment freeCodeDialogFragment) {
        return freeCodeDialogFragment.mCode;
    }

    private TextView mPhoneNumber;

    public static FreeCodeDialogFragment newInstance(String phoneNumber) {
        FreeCodeDialogFragment f = new FreeCodeDialogFragment();

        // Supply the phone number as an argument.
        Bundle args = new Bundle();
        args.putString(PHONENUMBER, phoneNumber);
        f.setArguments(args);

        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_code_dialog, container);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Scoped to the hosting activity, whose context must be a ViewModelStoreOwner.
        mApiViewModel = new ViewModelProvider(((ViewModelStoreOwner) getContext())).get(ApiViewModel.class);
        mSharedPrefManager = new SharedPrefManager(getContext());

        mCode = rootView.findViewById(R.id.editTextDialogBuyCode);
        mPhoneNumber = rootView.findViewById(R.id.textViewDialogBuyPhoneNumber);
        // Shows the number to be submitted; submit reads the same argument again.
        mPhoneNumber.setText(getArguments().getString(PHONENUMBER));
        mCode.requestFocus();

        View reviewButton = rootView.findViewById(R.id.buttonDialogUseCode);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time, so each submit uses the location stored at that moment.
                LocationData locationData = FreeCodeDialogFragment.getSharedPrefManager(FreeCodeDialogFragment.this).getLocationData();

                // Tied to the view's lifecycle, and registered before the request below is sent.
                ApiViewModel.observeNextAnswer(FreeCodeDialogFragment.getApiViewModel(FreeCodeDialogFragment.this).getProductCodeWithPhoneNumberResponse(), getViewLifecycleOwner(), new Observer<ProductCodeWithPhoneNumberResponse>() {
                    @Override
                    public void onChanged(ProductCodeWithPhoneNumberResponse productCodeWithPhoneNumberResponse) {
                        // A non-null response is checked for a non-empty product code first, and
                        // only then for an in-app code.
                        if(productCodeWithPhoneNumberResponse != null && productCodeWithPhoneNumberResponse.getProductCode().length() > 0) {
                            FreeCodeDialogFragment.getSharedPrefManager(FreeCodeDialogFragment.this).putString("PRODUCT_CODE", productCodeWithPhoneNumberResponse.getProductCode());

                            FreeCodeDialogFragment.getSharedPrefManager(FreeCodeDialogFragment.this).setLoggedIn();

                            // Toast failures are ignored, so the callback and dismiss still run
                            // after the login is stored.
                            try {
                                Toast.makeText(getContext(), R.string.dialog_free_code_accepted, Toast.LENGTH_SHORT).show();
                            } catch(Exception ex) {

                            }

                            // A null in-app code tells the host that the code logged the user in
                            // directly.
                            getOnFreeCodeSuccessListener(FreeCodeDialogFragment.this).onFreeCodeSuccess(null);

                            dismiss();
                        } else {
                            if(productCodeWithPhoneNumberResponse != null && productCodeWithPhoneNumberResponse.getInAppCode().length() > 0) {
                                FreeCodeDialogFragment.getOnFreeCodeSuccessListener(FreeCodeDialogFragment.this).onFreeCodeSuccess(productCodeWithPhoneNumberResponse.getInAppCode());

                                dismiss();
                            } else {
                                // A null response, or two empty codes, counts as rejected: login
                                // state and stored code are cleared and the dialog stays open for
                                // another try.
                                FreeCodeDialogFragment.getSharedPrefManager(FreeCodeDialogFragment.this).setLoggedOut();
                                FreeCodeDialogFragment.getSharedPrefManager(FreeCodeDialogFragment.this).putString("PRODUCT_CODE", "");

                                try {
                                    Toast.makeText(getContext(), R.string.dialog_free_code_not_accepted, Toast.LENGTH_SHORT).show();
                                } catch(Exception ex) {

                                }
                            }
                        }
                    }
                });

                FreeCodeDialogFragment.getApiViewModel(FreeCodeDialogFragment.this).submitProductCodeWithPhoneNumber(locationData, getArguments().getString(PHONENUMBER), FreeCodeDialogFragment.getCodeEditText(FreeCodeDialogFragment.this).getText().toString());
            }
        });

        // Show soft keyboard automatically
        getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host does not implement the listener.
        onFreeCodeSuccessListener = (OnFreeCodeSuccessListener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach, so the dialog no longer refers to its former host.
        onFreeCodeSuccessListener = null;
    }
}
