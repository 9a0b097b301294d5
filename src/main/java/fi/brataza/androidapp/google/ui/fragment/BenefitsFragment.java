/*
 * Shows a campaign's benefits as one inflated view per benefit in a vertical layout, rebuilt
 * whenever the shared view model publishes a new Benefits value. The campaign and the benefits
 * come from an activity-scoped ApiViewModel, while per-benefit wait timers come from
 * SharedPrefManager. A benefit's button either opens a web URL, asks the server for use at once,
 * or confirms first; after the server answers, a once-only benefit gets a persisted timer and the
 * fragment is detached and reattached so its list is redrawn. Running countdowns are kept in a
 * list so each rebuild or view teardown can stop them.
 */
package fi.brataza.androidapp.google.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.AnalyticsData;
import fi.brataza.androidapp.google.data.Benefit;
import fi.brataza.androidapp.google.data.BenefitRequest;
import fi.brataza.androidapp.google.data.BenefitResponse;
import fi.brataza.androidapp.google.data.BenefitTimer;
import fi.brataza.androidapp.google.data.Benefits;
import fi.brataza.androidapp.google.data.Campaign;
import fi.brataza.androidapp.google.data.LocationData;
import fi.brataza.androidapp.google.data.SharedPrefManager;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the benefits of a campaign.
 *
 * The timer of a redeemed benefit is kept through SharedPrefManager; it tells how long to wait until the benefit is available for redeem again.
 */
public class BenefitsFragment extends Fragment {


    /**
     * The list of the benefits meaning the benefits available for redeem and already redeemed.
     */
    private Benefits mBenefits;

    /**
     * Where to add the benefits
     */
    private LinearLayout mLinearLayoutBenefits;

    /**
     * SharedPrefs interface to the data
     */
    private SharedPrefManager mSharedPrefManager;

    /**
     * The campaign, which benefits we show
     */
    private Campaign mCampaign;

    /**
     * API interface to the data
     */
    private ApiViewModel mApiViewModel;

    /**
     * To hide the loading Gui
     */
    private HideProgressBarLoading mHideProgressBarLoading;

    /**
     * The countdowns running on the shown benefit views
     */
    private final List<CountDownTimer> mCountDownTimers = new ArrayList<>();

    /**
     * Interface to hide the wait gui after loading the benefits
     */
    public interface HideProgressBarLoading {
        /**
         * The host must implement this interface, since onAttach casts the context to it and any
         * other host throws ClassCastException there.
         */
        void hideProgressBar();
    }

    private static final String TAG = BenefitsFragment.class.getSimpleName();

    /**
     * Creates a new instance of the fragment
     *
     * @return
     *  The newly created Fragment
     */
    public static BenefitsFragment newInstance() {

        BenefitsFragment fragment = new BenefitsFragment();
        // The bundle stays empty; the campaign is read from the view model in onCreateView instead
        // of from arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        Log.d(TAG, "BenefitsFragment");

        return fragment;
    }

    /**
     * Shows the time left of a redeemed benefit as mm:ss until it can be redeemed again.
     */
    public final void startCountdown(final TextView textView, long millis) {

        // Ticks every 1000 ms for millis in total and starts at once; the timer is kept in
        // mCountDownTimers so cancelCountdowns can stop it before its TextView is discarded.
        mCountDownTimers.add(new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // How much time left
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                // Integer division rounds down, e.g. 125500 ms gives 125 s, so 2 minutes and 5
                // seconds, shown as "02:05"; minutes are not capped at 59, so 3700000 ms shows
                // "61:40".
                int minutes = (int) ((millisUntilFinished / 1000) / 60);
                textView.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            // Nothing happens at the end, so the text left by the last onTick stays until the
            // views are rebuilt.
            @Override
            public void onFinish() {

            }

        }.start());
    }

    /**
     * Stops the countdowns of the benefit views that are gone
     */
    public final void cancelCountdowns() {
        // Cancelling and then clearing keeps the list holding only the timers of the views
        // currently shown.
        for (CountDownTimer countDownTimer : mCountDownTimers) {
            countDownTimer.cancel();
        }
        mCountDownTimers.clear();
    }

    /**
     * Here we construct the benefit view. How it is presented to the user.
     */
    public final void addBenefitView(final Benefit benefit) {

        // Looked up by campaign id and benefit order; a null result means no wait is pending, and
        // the timer area keeps its layout visibility.
        BenefitTimer benefitTimer = mSharedPrefManager.findBenefitTimer(mCampaign.getId(), benefit.getOrder());

        // Inflated without a parent and attached to mLinearLayoutBenefits only after every field
        // and listener is set.
        View viewBenefit = getLayoutInflater().inflate(R.layout.benefit_item, null);

        TextView textViewBenefitText = (TextView) viewBenefit.findViewById(R.id.textViewBenefitsText);
        textViewBenefitText.setText(benefit.getDisplayText(getContext()));

        TextView textViewBenefitRestrictions = (TextView) viewBenefit.findViewById(R.id.textViewBenefitsRestrictions);
        textViewBenefitRestrictions.setText(benefit.getRestrictions());

        ConstraintLayout constrainLayoutBenefitTimer = (ConstraintLayout) viewBenefit.findViewById(R.id.constrainLayoutBenefitTimer);
        constrainLayoutBenefitTimer.setTag(benefit.getOrder());

        TextView textViewBenefitValidityTime = (TextView) viewBenefit.findViewById(R.id.textViewBenefitsValidityTime);
        // Without valid dates the validity text is left as the layout defines it.
        if (benefit.hasValidDates()) {
            textViewBenefitValidityTime.setText((getString(R.string.benefit_validity)+" "+ benefit.getFromDateText()) + " - " + benefit.getToDateText());
        }

        TextView textViewBenefitItemTimer = (TextView) viewBenefit.findViewById(R.id.textViewBenefitItemTimer);

        MaterialButton buttonBenefitsUse = (MaterialButton) viewBenefit.findViewById(R.id.buttonBenefitsUse);

        /**
         * The use button is shown only when logged in
         */
        if (!mSharedPrefManager.isLoggedIn()) {
            // Hidden when logged out; the click listener below is still attached but cannot be
            // reached.
            buttonBenefitsUse.setVisibility(View.GONE);
        }
        else
            buttonBenefitsUse.setVisibility(View.VISIBLE);

        /**
         * Benefit is once, always or web
         */
        if (benefit.isUsed()) {
            // A used benefit gets the disabled colour and no click listener, so tapping it does
            // nothing.
            buttonBenefitsUse.setText(R.string.benefits_used);
            buttonBenefitsUse.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_on_background_disabled));
        }
        else {
            buttonBenefitsUse.setText(benefit.getButtonText(getContext()));

            // Benefit is clicked
            buttonBenefitsUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // a web benefit is opened in the browser
                    if (benefit.isWeb()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(benefit.getFullUrl()));
                        startActivity(browserIntent);

                        // Same four parameters as the event sent after a server-granted use in
                        // requestBenefitUse.
                        HashMap<String, String> params = new HashMap <>();
                        params.put(getString(R.string.param_item_id), String.valueOf(mCampaign.getId()));
                        params.put(getString(R.string.param_vendor_id), String.valueOf(mCampaign.getVendorId()));
                        params.put(getString(R.string.param_order_id), String.valueOf(benefit.getOrder()));
                        params.put(getString(R.string.param_benefit_text), String.valueOf(benefit.getBenefitText()));
                        trackAnalytics(getString(R.string.event_use_benefit), params);
                    }
                    else if (benefit.isAlways()) {
                        requestBenefitUse(benefit);
                    }
                    else if (benefit.isOnce()) {
                        showRedeemDialog(benefit);
                    }
                }
            });
        }

        /**
         * In order to let the benefit wait for its re-use time, we start to wait.
         */
        if (benefitTimer != null) {
            // The timer area is made visible only here, so benefits without a stored timer show no
            // countdown.
            startCountdown(textViewBenefitItemTimer, benefitTimer.getTimeLeft());
            constrainLayoutBenefitTimer.setVisibility(View.VISIBLE);
        }

        // add the view with the benefits
        mLinearLayoutBenefits.addView(viewBenefit);
    }

    public void removeFragment() {
        // Detaching and reattaching in one transaction recreates the view, which runs onCreateView
        // again and refetches the benefits, so a just-redeemed benefit is redrawn with its timer.
        // Any exception, such as a missing activity, is ignored and the list stays as it was.
        try {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(this);
            fragmentTransaction.attach(this);
            fragmentTransaction.commit();
        }
        catch (Exception e) {

        }
    }

    /**
     * Sending the analytics
     */
    public final void trackAnalytics(String event, HashMap<String, String> params) {

        // A failure while building or sending analytics is ignored, so tracking never interrupts
        // the benefit flow.
        try {
            AnalyticsData analyticsData = new AnalyticsData(getContext(), event, params);
            mApiViewModel.sendAnalytics(analyticsData);
        }
        catch (Exception e) {

        }
    }

    /**
     * Shows dialog for redeeming the benefit
     */
    public final void showRedeemDialog(final Benefit benefit) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext())
                .setTitle(getString(R.string.dialog_redeem_benefit))
                .setMessage(getString(R.string.dialog_redeem_benefit_message))
                .setIcon(R.mipmap.ic_launcher_round);

        builder.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dialog_gray));

        // Only the positive button goes on to the server request; the negative one just closes the
        // dialog.
        builder.setPositiveButton(R.string.dialog_redeem_benefit_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startBenefitTimer(benefit);
            }
        })
                .setNegativeButton(R.string.dialog_redeem_benefit_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    /**
     * Request the benefit from the server
     */
    public final void requestBenefitUse(final Benefit benefit) {

        // The request carries the campaign and vendor ids, the stored latitude and longitude, and
        // the benefit's order.
        LocationData locationData = mSharedPrefManager.getLocationData();
        BenefitRequest benefitRequest = new BenefitRequest(mCampaign.getId(), mCampaign.getVendorId(), locationData.getLatValue(), locationData.getLngValue(), benefit.getOrder());

        // The observer is attached before submitBenefitRequest runs so the answer to this request
        // is not missed; a null response is ignored, with no toast, timer or rebuild.
        ApiViewModel.observeNextAnswer(mApiViewModel.getBenefitResponse(), getViewLifecycleOwner(), new Observer<BenefitResponse>() {
            @Override
            public void onChanged(BenefitResponse benefitResponse) {
                if (benefitResponse != null) {
                    // send the analytics event
                    HashMap<String, String> params = new HashMap <>();
                    params.put(getString(R.string.param_item_id), String.valueOf(mCampaign.getId()));
                    params.put(getString(R.string.param_vendor_id), String.valueOf(mCampaign.getVendorId()));
                    params.put(getString(R.string.param_order_id), String.valueOf(benefit.getOrder()));
                    params.put(getString(R.string.param_benefit_text), String.valueOf(benefit.getBenefitText()));
                    trackAnalytics(getString(R.string.event_use_benefit), params);

                    // getContext can be null if the fragment was detached before the answer
                    // arrived, so a failing toast is ignored.
                    try {
                        Toast.makeText(getContext(), R.string.benefits_used_succesfully, Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {}

                    // Only once-only benefits get a wait timer; it is persisted before
                    // removeFragment so the rebuilt list finds it in addBenefitView.
                    if (benefit.isOnce()) {
                        new BenefitTimer(getContext(), mCampaign.getId(), benefit.getOrder()).persist();
                        removeFragment();
                    }
                }
            }
        });

        mApiViewModel.submitBenefitRequest(benefitRequest);
    }

    /**
     * Starting the benefit timer: it starts once the server grants the benefit
     */
    public final void startBenefitTimer(final Benefit benefit) {
        // The timer itself is persisted inside requestBenefitUse, and only after the server
        // answers.
        requestBenefitUse(benefit);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Using the host as the store owner scopes the view model to the activity, so this
        // fragment sees the campaign and benefits the activity already holds; it is set here so it
        // exists before onCreateView.
        mApiViewModel = new ViewModelProvider((ViewModelStoreOwner)context).get(ApiViewModel.class);

        mSharedPrefManager = new SharedPrefManager(getContext());

        // Throws ClassCastException when the host does not implement HideProgressBarLoading.
        mHideProgressBarLoading = (HideProgressBarLoading) getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campaign, container, false);

        // The campaign must already be set in the view model when the view is created; if it is
        // null, mCampaign.getId() below throws.
        mCampaign = mApiViewModel.getCampaign().getValue();

        mLinearLayoutBenefits = (LinearLayout) view.findViewById(R.id.linearLayoutBenefits);

        // Every non-null value fully rebuilds the list: sort, stop old countdowns, drop old views,
        // add one view per benefit, then hide the progress bar. A null value leaves the old views
        // and the progress bar as they are.
        mApiViewModel.getBenefits().observe(getViewLifecycleOwner(), new Observer<Benefits>() {
            @Override
            public void onChanged(Benefits benefits) {
                mBenefits = benefits;

                if (mBenefits != null) {

                    // Sort the benefits in order for the user to see the first, then, the last.
                    mBenefits.sortByOrder();

                    cancelCountdowns();
                    mLinearLayoutBenefits.removeAllViews();

                    for (Benefit benefit: mBenefits.getBenefits()) {
                        addBenefitView(benefit);
                    }

                    mHideProgressBarLoading.hideProgressBar();
                }
            }
        });

        // The fetch is started after the observer is registered, so its result is handled by it.
        mApiViewModel.fetchBenefits(String.valueOf(mCampaign.getId()));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdowns write into text views of the destroyed view, so they are stopped here.
        cancelCountdowns();
    }
}
