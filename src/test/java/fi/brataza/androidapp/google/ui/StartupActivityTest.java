/*
 * Checks how StartupActivity routes a launch under Robolectric. On a fresh install it shows the
 * tutorial and moves to MainActivity only when skip is tapped, and it stores that skip as the
 * STARTED flag in SharedPrefManager. A start that carries PushData goes straight to
 * CampaignActivity with the campaign id and the direct-start flag.
 */
package fi.brataza.androidapp.google.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import fi.brataza.androidapp.google.MainActivity;
import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.PushData;
import fi.brataza.androidapp.google.data.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    /** First start shows the tutorial, skip opens MainActivity and is remembered; a later start opens MainActivity directly. */
    @Test
    public void tutorialOnFirstStartOnly() {
        StartupActivity first = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals("Discover Helsinki", ((TextView) first.findViewById(R.id.textViewTutorialHeader)).getText().toString());
        // No activity is started before the tap, so the tutorial stays on screen until the user
        // acts.
        assertNull(shadowOf(first).getNextStartedActivity());
        first.findViewById(R.id.textViewTutorialSkip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The second launch below depends on this flag; the application's preferences stay set for
        // the rest of this test method, so the later start reads it.
        assertTrue(new SharedPrefManager(RuntimeEnvironment.getApplication()).getBoolean(SharedPrefManager.STARTED));

        StartupActivity later = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // With STARTED set, the tutorial views aren't inflated, so the skip view isn't found.
        assertNull(later.findViewById(R.id.textViewTutorialSkip));
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        // After forwarding to MainActivity, the startup activity also finishes itself.
        assertTrue(later.isFinishing());
    }

    /** A start carrying push data opens the campaign directly. */
    @Test
    public void pushDataOpensCampaign() {
        PushData push = new PushData();
        push.setCampaignId("2");
        // PushData goes in as an intent extra, so it has to be Parcelable or Serializable for this
        // putExtra call.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class).putExtra(PushData.STARTING_DATA, push);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, start).setup().get();
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), next.getComponent().getClassName());
        // The id reaches CampaignActivity as the same string "2", with no conversion to a number.
        assertEquals("2", next.getStringExtra(CampaignActivity.CAMPAIGNID));
        assertTrue(next.getBooleanExtra(CampaignActivity.DIRECT_START, false));
    }
}
