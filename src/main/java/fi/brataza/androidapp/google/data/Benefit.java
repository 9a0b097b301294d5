/*
 * Describes one campaign benefit (a coupon) read from JSON and turns its raw fields into display
 * values. These are a localized prefix and a button label chosen by coupon type, an absolute link,
 * and validity dates formatted for the device locale. The coupon type is kept as a string and
 * compared against the enum names, so an unrecognized type gets no prefix and an empty button
 * label.
 */
package fi.brataza.androidapp.google.data;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import fi.brataza.androidapp.google.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Benefit {

    public enum CouponType {ALWAYS, ONCE, WEB, TABLERESERVATION}

    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses the yyyy-MM-dd text of from and to; DATE_FORMAT then renders the parsed date in the
     * device locale's default date style.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance();
    private int benefitId;
    private String benefittext;
    private int order;
    private String restrictions;
    private String url;
    private String from;
    private String to;
    /**
     * Starts as the ALWAYS name, so a benefit whose JSON omits the type is treated as always
     * usable.
     */
    private String couponType = CouponType.ALWAYS.toString();
    /**
     * A value of 1 means the coupon has been used; isUsed treats every other value as unused.
     */
    private int used;

    public String getBenefitText() {
        return benefittext;
    }

    /**
     * Prefixes the benefit text with the localized label for its coupon type, then parses the
     * result as HTML. On Android N and later it uses the overload that takes flags, and on older
     * versions the single-argument form.
     */
    public Spanned getDisplayText(Context context) {
        String displayText = benefittext;

        if (couponType.equals(CouponType.ALWAYS.toString())) {
            displayText = context.getString(R.string.coupon_benefit_always) + " " + displayText;
        } else if (couponType.equals(CouponType.ONCE.toString())) {
            displayText = context.getString(R.string.coupon_benefit_once) + " " + displayText;
        } else if (couponType.equals(CouponType.WEB.toString())) {
            displayText = context.getString(R.string.coupon_benefit_web) + " " + displayText;
        } else if (couponType.equals(CouponType.TABLERESERVATION.toString())) {
            displayText = context.getString(R.string.coupon_benefit_tablereservation) + " " + displayText;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(displayText, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(displayText);
        }
    }


    public String getRestrictions() {
        return restrictions;
    }

    public String getUrl() {
        return url;
    }

    public String getFullUrl() {
        String fullUrl = "";
        if (!getUrl().contains("http")) {
            fullUrl = "https://" + url;
        } else {
            fullUrl = url;
        }
        return fullUrl;
    }

    /**
     * Returns null when from is not in yyyy-MM-dd form, and hasValidDates relies on that null.
     */
    public String getFromDateText() {
        try {
            Date date = SIMPLE_DATE_FORMAT.parse(from);
            return DATE_FORMAT.format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getToDateText() {
        try {
            Date date = SIMPLE_DATE_FORMAT.parse(to);
            return DATE_FORMAT.format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True only when both dates parse.
     */
    public boolean hasValidDates() {
        return ((getToDateText() != null) && (getFromDateText() != null));
    }

    public boolean isAlways() {
        if (couponType.equals(CouponType.ALWAYS.toString())) {
            return true;
        }
        return false;
    }

    public boolean isOnce() {
        if (couponType.equals(CouponType.ONCE.toString())) {
            return true;
        }
        return false;
    }

    public boolean isUsed() {
        return (used == 1);
    }

    public boolean isWeb() {
        if (couponType.equals(CouponType.WEB.toString())) {
            return true;
        }
        return false;
    }

    public int getOrder() {
        return order;
    }

    public String getButtonText(Context context) {
        if (couponType.equals(CouponType.ALWAYS.toString())) {
            return context.getString(R.string.coupon_benefit_always_button);
        } else if (couponType.equals(CouponType.ONCE.toString())) {
            return context.getString(R.string.coupon_benefit_once_button);
        } else if (couponType.equals(CouponType.WEB.toString())) {
            return context.getString(R.string.coupon_benefit_web_button);
        } else if (couponType.equals(CouponType.TABLERESERVATION.toString())) {
            return context.getString(R.string.coupon_benefit_tablereservation_button);
        }
        return "";
    }

}
