/*
 * Dialog with three buttons, buy, use code and log in. Each button closes the dialog and reports
 * its choice to the host activity as a DialogSelection. The host must implement
 * OnGenericDialogSelectedListener, since onAttach casts the context to it; onDetach clears that
 * reference.
 */
package fi.brataza.androidapp.google.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import fi.brataza.androidapp.google.R;

public class GenericBuyLoginDialogFragment extends DialogFragment {
    private OnGenericDialogSelectedListener onGenericDialogSelectedListener;

    public static OnGenericDialogSelectedListener getOnGenericDialogSelectedListener(GenericBuyLoginDialogFragment genericBuyDialogFragment) {
        return genericBuyDialogFragment.onGenericDialogSelectedListener;
    }

    public static GenericBuyLoginDialogFragment newInstance() {
        return new GenericBuyLoginDialogFragment();
    }

    public interface OnGenericDialogSelectedListener {
        void onDialogSelected(DialogSelection dialogSelection);
    }

    /**
     * One value per button, passed to the host.
     */
    public enum DialogSelection {
        BUY,
        USECODE,
        LOGIN
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generic_buy_login_dialog, container);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // One variable is reused for all three buttons; each listener reports its own constant.
        View reviewButton = rootView.findViewById(R.id.buttonDialogGenericBuy);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss commits the removal asynchronously, so the listener is still set for the
                // call below.
                dismiss();

                getOnGenericDialogSelectedListener(GenericBuyLoginDialogFragment.this).onDialogSelected(DialogSelection.BUY);
            }
        });

        reviewButton = rootView.findViewById(R.id.buttonDialogGenericUseCode);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                getOnGenericDialogSelectedListener(GenericBuyLoginDialogFragment.this).onDialogSelected(DialogSelection.USECODE);
            }
        });

        reviewButton = rootView.findViewById(R.id.buttonDialogGenericLogin);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                getOnGenericDialogSelectedListener(GenericBuyLoginDialogFragment.this).onDialogSelected(DialogSelection.LOGIN);
            }
        });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Throws ClassCastException when the host lacks the listener.
        onGenericDialogSelectedListener = (OnGenericDialogSelectedListener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        onGenericDialogSelectedListener = null;
    }
}
