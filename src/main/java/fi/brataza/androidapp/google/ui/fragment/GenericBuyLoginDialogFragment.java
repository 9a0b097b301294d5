package fi.brataza.androidapp.google.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import d.n.d.b;

import fi.brataza.androidapp.google.R;

public class GenericBuyLoginDialogFragment extends b {
    private OnGenericDialogSelectedListener onGenericDialogSelectedListener;

    public static OnGenericDialogSelectedListener getOnGenericDialogSelectedListener(GenericBuyLoginDialogFragment genericBuyDialogFragment) {
        return genericBuyDialogFragment.onGenericDialogSelectedListener;
    }

    public static GenericBuyLoginDialogFragment newInstance() {
        GenericBuyLoginDialogFragment f = new GenericBuyLoginDialogFragment();

        return f;
    }

    public interface OnGenericDialogSelectedListener {
        void onDialogSelected(DialogSelection dialogSelection);
    }

    public enum DialogSelection {
        BUY,
        USECODE,
        LOGIN
    }

    public View q0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generic_buy_login_dialog, container);
    }

    @Override
    public void L0(View rootView, Bundle savedInstanceState) {
        View reviewButton = rootView.findViewById(R.id.buttonDialogGenericBuy);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                E1();

                getOnGenericDialogSelectedListener(GenericBuyLoginDialogFragment.this).onDialogSelected(DialogSelection.BUY);
            }
        });

        reviewButton = rootView.findViewById(R.id.buttonDialogGenericUseCode);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                E1();

                getOnGenericDialogSelectedListener(GenericBuyLoginDialogFragment.this).onDialogSelected(DialogSelection.USECODE);
            }
        });

        reviewButton = rootView.findViewById(R.id.buttonDialogGenericLogin);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                E1();

                getOnGenericDialogSelectedListener(GenericBuyLoginDialogFragment.this).onDialogSelected(DialogSelection.LOGIN);
            }
        });
    }

    @Override
    public void j0(Context activity) {
        super.j0(activity);

        onGenericDialogSelectedListener = (OnGenericDialogSelectedListener)activity;
    }

    @Override
    public void u0() {
        super.u0();

        onGenericDialogSelectedListener = null;
    }
}
