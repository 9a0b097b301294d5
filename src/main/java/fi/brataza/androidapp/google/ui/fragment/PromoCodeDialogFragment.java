/*
 * Runs a dialog that turns a typed promo code into a product code for purchase. When the view is
 * created, the known promo codes are loaded from shared preferences. Pressing the button looks the
 * entered text up among them and falls back to "DEFAULT_PURCHASE_PRODUCT" when there is no match.
 * The chosen code is then passed to the host's OnPromoCodeSuccessListener and the dialog closes.
 * The host activity must implement that listener and ViewModelStoreOwner.
 */
package fi.brataza.androidapp.google.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.Gson;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewModelProvider;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.LocationData;
import fi.brataza.androidapp.google.data.PromoCodes;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

public class PromoCodeDialogFragment extends DialogFragment {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_promo_code_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast to ViewModelStoreOwner fails if the host activity is not one.
        mApiViewModel = new ViewModelProvider((ViewModelStoreOwner) getContext()).get(ApiViewModel.class);
        mSharedPrefManager = new SharedPrefManager(getContext());
        // The codes are read once per view creation, so later changes to preferences are not seen
        // while the dialog is open.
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
                // Any exception thrown by the lookup leaves promoProduct null, so the default
                // product is used, just as for an unknown code.
                try {
                    promoProduct = mPromoCodes.findProduct(mPromoCode.getText().toString());
                } catch (Exception e) { }
                String purchaseProduct = promoProduct == null ?
                        mSharedPrefManager.getString("DEFAULT_PURCHASE_PRODUCT") : promoProduct;

                // Always called, so closing through this button hands over either the matched
                // product or the default.
                onPromoCodeSuccessListener.onPromoCodeSelected(purchaseProduct);

                dismiss(); // Close dialog after successful code usage
            }
        });

        // Show the keyboard when the dialog opens
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Get OnPromoCodeSuccessListener implementation from context
        onPromoCodeSuccessListener = (OnPromoCodeSuccessListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        onPromoCodeSuccessListener = null;
    }
}
