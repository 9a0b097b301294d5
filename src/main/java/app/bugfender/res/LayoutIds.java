/*
 * Holds one fixed int resource id, bf_feedback_screen.
 */
package app.bugfender.res;

public final class LayoutIds {
    public static final int bf_feedback_screen = 0x7f0c0025;
}
