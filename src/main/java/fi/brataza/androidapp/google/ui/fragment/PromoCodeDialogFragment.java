package fi.brataza.androidapp.google.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.Gson;

import d.n.d.b;
import d.q.a0;
import d.q.x;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.LocationData;
import fi.brataza.androidapp.google.data.PromoCodes;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

public class PromoCodeDialogFragment extends b {

    private static final String TAG = PromoCodeDialogFragment.class.getSimpleName();

    private ApiViewModel mApiViewModel;
    private SharedPrefManager mSharedPrefManager;
    private PromoCodes mPromoCodes;
    private EditText mPromoCode;

    public static PromoCodeDialogFragment newInstance() {
        return new PromoCodeDialogFragment();
    }

    public interface OnPromoCodeSuccessListener {
        void onPromoCodeSelected(String additionalProductCode);
    }

    // Listener receiving the selected product code
    private OnPromoCodeSuccessListener onPromoCodeSuccessListener;

    @Override
    public View q0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_promo_code_dialog, container);
    }

    @Override
    public void L0(View view, Bundle savedInstanceState) {
        super.L0(view, savedInstanceState);

        mApiViewModel = new x((a0) u()).a(ApiViewModel.class);
        mSharedPrefManager = new SharedPrefManager(u());
        mPromoCodes = mSharedPrefManager.getPromoCodes();

        mPromoCode = view.findViewById(R.id.editTextDialogPromoCode);

        // Focus on the promo code field upon first showing to the user
        mPromoCode.requestFocus();

        view.findViewById(R.id.buttonDialogUsePromoCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                LocationData locationData = gson.fromJson(mSharedPrefManager.getString("LOCATION"), LocationData.class);

                String promoProduct = null;
                try {
                    promoProduct = mPromoCodes.findProduct(mPromoCode.getText().toString());
                } catch (Exception e) { }
                String purchaseProduct = promoProduct == null ?
                        mSharedPrefManager.getString("DEFAULT_PURCHASE_PRODUCT") : promoProduct;

                onPromoCodeSuccessListener.onPromoCodeSelected(purchaseProduct);

                E1(); // Close dialog after successful code usage
            }
        });

        // Show the keyboard when the dialog opens
        G1().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void j0(Context context) {
        super.j0(context);

        // Get OnPromoCodeSuccessListener implementation from context
        onPromoCodeSuccessListener = (OnPromoCodeSuccessListener) context;
    }

    @Override
    public void u0() {
        super.u0();

        onPromoCodeSuccessListener = null;
    }
}
