/*
 * Holds fixed int resource ids for individual views, such as feedback_title_et and close_iv. As
 * compile-time constants they are copied into every class that uses them.
 */
package app.bugfender.res;

public final class ViewIds {
    public static final int appbar_rl = 0x7f090092;
    public static final int bugfender_tv = 0x7f0900a7;
    public static final int close_iv = 0x7f0900cd;
    public static final int feedback_message_et = 0x7f090120;
    public static final int feedback_title_et = 0x7f090121;
    public static final int message_tv = 0x7f090188;
    public static final int positive_action_tv = 0x7f0901df;
    public static final int root_vg = 0x7f0901f7;
    public static final int title_tv = 0x7f090280;
}
