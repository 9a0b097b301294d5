/*
 * Holds fixed int resource ids, which are compile-time constants inlined wherever they are used.
 */
package app.bugfender.res;

public final class BugfenderIds {
    public static final int bf_bugfender_logo = 0x7f08005f;
    public static final int bf_ic_close = 0x7f080060;
    public static final int bugfender_logo = 0x7f080069;
}
