/*
 * Tracks a five-minute countdown for one campaign benefit, starting when the object is
 * constructed. It saves itself through SharedPrefManager when persist is called. Remaining time
 * and expiry are both computed from startTime against the current clock.
 */
package fi.brataza.androidapp.google.data;

import android.content.Context;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class BenefitTimer {
    private static final long COUPON_TIMER_TIME = 300000; // 5 mins in milliseconds.

    private long startTime;
    private long timeLeft;
    private long timerTime;
    private int campaignId;
    private int benefitOrderId;
    /**
     * Transient, so serialization of the timer leaves this helper out.
     */
    private final transient SharedPrefManager sharePrefManager;

    public BenefitTimer(Context context, int campaignId, int benefitOrderId) {
        this.startTime = new Date().getTime();
        this.timerTime = COUPON_TIMER_TIME;
        this.sharePrefManager = new SharedPrefManager(context);
        this.campaignId = campaignId;
        this.benefitOrderId = benefitOrderId;
    }

    public long getTimeLeft() {
        // Clamps at zero once five minutes have passed; for example, 120000 ms after the start it
        // returns 180000.
        if (startTime + COUPON_TIMER_TIME < new Date().getTime()) {
            return 0;
        } else {
            return (startTime + COUPON_TIMER_TIME) - new Date().getTime();
        }
    }

    public int getCampaignId() {
        return campaignId;
    }

    public int getBenefitOrderId() {
        return benefitOrderId;
    }

    public void persist() {
        sharePrefManager.saveBenefitTimer(this);
    }

    public boolean isExpired() {
        // toMinutes truncates, so the timer counts as expired from 300000 ms onward; 299999 ms
        // gives 4 minutes and is not expired.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - startTime);
        if (minutes > 4) {
            return true;
        } else {
            return false;
        }
    }
}
