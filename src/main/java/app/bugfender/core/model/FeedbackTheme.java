/*
 * Groups the resource ids that color each part of the feedback screen, each defaulting to the
 * matching FeedbackIds constant. The fields are public and mutable, so callers can override single
 * ids, and Serializable lets a whole theme be written out and read back.
 */
package app.bugfender.core.model;

import app.bugfender.res.FeedbackIds;

import java.io.Serializable;

public class FeedbackTheme implements Serializable {
    public int appbarBackground = FeedbackIds.feedback_appbar_background;
    public int appbarTitle = FeedbackIds.feedback_appbar_title;
    public int appbarCloseButton = FeedbackIds.feedback_appbar_close_button;
    public int appbarActionButton = FeedbackIds.feedback_appbar_action_button;
    public int background = FeedbackIds.feedback_background;
    public int text = FeedbackIds.feedback_text;
    public int inputBackground = FeedbackIds.feedback_input_background;
    public int inputText = FeedbackIds.feedback_input_text;
    public int inputHint = FeedbackIds.feedback_input_hint;
}
