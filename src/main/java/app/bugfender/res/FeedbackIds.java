/*
 * Holds the fixed int resource ids that FeedbackTheme uses as its defaults, one for each themed
 * part of the feedback screen.
 */
package app.bugfender.res;

public final class FeedbackIds {
    /**
     * These are compile-time constants, so a changed value only reaches callers such as
     * FeedbackTheme once they are recompiled.
     */
    public static final int feedback_appbar_action_button = 0x7f060071;
    public static final int feedback_appbar_background = 0x7f060072;
    public static final int feedback_appbar_close_button = 0x7f060073;
    public static final int feedback_appbar_title = 0x7f060074;
    public static final int feedback_background = 0x7f060075;
    public static final int feedback_input_background = 0x7f060076;
    public static final int feedback_input_hint = 0x7f060077;
    public static final int feedback_input_text = 0x7f060078;
    public static final int feedback_text = 0x7f060079;
}
