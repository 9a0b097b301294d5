package fi.brataza.androidapp.google.helper;

import android.content.Context;
import android.util.TypedValue;

/**
 * Helpers for the user interface
 */
public class UiHelper {

    /**
     * Converts density independent pixels to pixels on the screen of the given context
     *
     * @param context current context
     * @param dp      size in dp
     * @return size in pixels
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
