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

import com.google.gson.Gson;

import d.n.d.b;
import d.q.a0;
import d.q.k_2;
import d.q.q;
import d.q.x;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.LocationData;
import fi.brataza.androidapp.google.data.ProductCodeWithPhoneNumberResponse;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

public class FreeCodeDialogFragment extends b {
    private static final String TAG = FreeCodeDialogFragment.class.getSimpleName();

    private OnFreeCodeSuccessListener onFreeCodeSuccessListener;

    public interface OnFreeCodeSuccessListener {
        void onFreeCodeSuccess(String inAppCode);
    }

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
        f.r1(args);

        return f;
    }

    public View q0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_code_dialog, container);
    }

    @Override
    public void L0(View rootView, Bundle savedInstanceState) {
        super.L0(rootView, savedInstanceState);

        mApiViewModel = new x(((a0) u())).a(ApiViewModel.class);
        mSharedPrefManager = new SharedPrefManager(u());

        mCode = rootView.findViewById(R.id.editTextDialogBuyCode);
        mPhoneNumber = rootView.findViewById(R.id.textViewDialogBuyPhoneNumber);
        mPhoneNumber.setText(s().getString(PHONENUMBER));
        mCode.requestFocus();

        View reviewButton = rootView.findViewById(R.id.buttonDialogUseCode);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();

                LocationData locationData = gson.fromJson(FreeCodeDialogFragment.getSharedPrefManager(FreeCodeDialogFragment.this).getString("LOCATION"), LocationData.class);

                FreeCodeDialogFragment.getApiViewModel(FreeCodeDialogFragment.this).getProductCodeWithPhoneNumberResponse().h((k_2) u(), new q<ProductCodeWithPhoneNumberResponse>() {
                    @Override
                    public void a(ProductCodeWithPhoneNumberResponse productCodeWithPhoneNumberResponse) {
                        if(productCodeWithPhoneNumberResponse != null && productCodeWithPhoneNumberResponse.getProductCode().length() > 0) {
                            FreeCodeDialogFragment.getSharedPrefManager(FreeCodeDialogFragment.this).putString("PRODUCT_CODE", productCodeWithPhoneNumberResponse.getProductCode());

                            FreeCodeDialogFragment.getSharedPrefManager(FreeCodeDialogFragment.this).setLoggedIn();

                            try {
                                Toast.makeText(u(), R.string.dialog_free_code_accepted, Toast.LENGTH_SHORT).show();
                            } catch(Exception ex) {

                            }

                            getOnFreeCodeSuccessListener(FreeCodeDialogFragment.this).onFreeCodeSuccess(null);

                            E1();
                        } else {
                            if(productCodeWithPhoneNumberResponse != null && productCodeWithPhoneNumberResponse.getInAppCode().length() > 0) {
                                FreeCodeDialogFragment.getOnFreeCodeSuccessListener(FreeCodeDialogFragment.this).onFreeCodeSuccess(productCodeWithPhoneNumberResponse.getInAppCode());

                                E1();
                            } else {
                                FreeCodeDialogFragment.getSharedPrefManager(FreeCodeDialogFragment.this).setLoggedOut();
                                FreeCodeDialogFragment.getSharedPrefManager(FreeCodeDialogFragment.this).putString("PRODUCT_CODE", "");

                                try {
                                    Toast.makeText(u(), R.string.dialog_free_code_not_accepted, Toast.LENGTH_SHORT).show();
                                } catch(Exception ex) {

                                }
                            }
                        }
                    }
                });

                FreeCodeDialogFragment.getApiViewModel(FreeCodeDialogFragment.this).submitProductCodeWithPhoneNumber(locationData, s().getString(PHONENUMBER), FreeCodeDialogFragment.getCodeEditText(FreeCodeDialogFragment.this).getText().toString());
            }
        });

        // Show soft keyboard automatically
        G1().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void j0(Context activity) {
        super.j0(activity);

        onFreeCodeSuccessListener = (OnFreeCodeSuccessListener)activity;
    }

    @Override
    public void u0() {
        super.u0();

        onFreeCodeSuccessListener = null;
    }
}
