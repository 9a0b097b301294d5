/*
 * Runs VendorListActivity against the HTTP server of ApiStandIn on port 8089, after resetting that
 * server's data. It waits for the vendor list to fill and checks that the names come in A-Z order
 * with a side index of their first letters. It then checks that tapping a name starts
 * CampaignActivity with that campaign's id, and that the index is rebuilt after the activity is
 * recreated. Answers arrive on network threads, so StartApp.await steps the main looper until each
 * condition holds.
 */
package fi.brataza.androidapp.google.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.Campaigns;
import fi.brataza.androidapp.google.standin.ApiStandIn;
import fi.brataza.androidapp.google.standin.StartApp;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VendorListActivityTest {

    /** The A-Z list of campaigns with its side index, also once turned; tapping a name opens that campaign. */
    @Test
    public void listsVendorsAndOpensCampaign() throws Exception {
        // reset reloads the data file and clears favourites, used benefits and recorded requests,
        // so earlier tests in the same JVM can't change what this list shows.
        ApiStandIn.start().reset();
        ActivityController<VendorListActivity> controller = Robolectric.buildActivity(VendorListActivity.class).setup();
        VendorListActivity activity = controller.get();
        // The adapter fills only after the campaigns request answers; await returns the view once
        // it has at least one row, and fails after its timeout.
        ListView list = StartApp.await("the vendors", () -> {
            ListView view = activity.findViewById(R.id.listViewVendors);
            return view.getAdapter() != null && view.getAdapter().getCount() > 0 ? view : null;
        });
        // A ListView makes no child rows until it is laid out; the 1080 x 5000 px layout binds all
        // six rows, so getChildCount covers the whole list.
        StartApp.layOut(list);
        List<String> names = new ArrayList<>();
        TextView kallio = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textViewVendorName);
            names.add(name.getText().toString());
            // Keeps the row starting with "Kallio" for the click below; if no row matches it stays
            // null and the click throws.
            kallio = name.getText().toString().startsWith("Kallio") ? name : kallio;
        }
        assertEquals(Arrays.asList("Ateneum Art Walk", "Design District Boutique", "Hietalahti Harbour Sauna",
                "Kallio Burger Co.", "Market Square Coffee Corner", "Suomenlinna Sea Fortress Boat Tour"), names);

        // One letter per distinct initial, in list order: six names with six different initials
        // give six letters, "Ateneum..." giving "A".
        assertEquals(Arrays.asList("A", "D", "H", "K", "M", "S"), letters(activity));

        kallio.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra(CampaignActivity.CAMPAIGNID));

        // Turned: the kept campaigns, then the fetched ones, each build the side index anew
        List<Campaigns> delivered = new ArrayList<>();
        // observeForever needs no lifecycle owner, so it keeps recording across the recreate, and
        // it delivers the current value at once.
        new ViewModelProvider(activity).get(ApiViewModel.class).getCampaigns().observeForever(delivered::add);
        controller.recreate();
        // With the value delivered at once, a second delivery means a new fetch has answered after
        // the recreate.
        StartApp.await("the fetched campaigns", () -> delivered.size() == 2 ? true : null);
        // After recreate, controller.get() returns the new activity, whose side index was built
        // again.
        assertEquals(Arrays.asList("A", "D", "H", "K", "M", "S"), letters(controller.get()));
    }

    /** @return the letters of the side index */
    private static List<String> letters(VendorListActivity activity) {
        ViewGroup side = activity.findViewById(R.id.linearLayoutSideIndex);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < side.getChildCount(); i++) {
            // Children without a side_list_item view are skipped, so only letter entries are
            // collected.
            TextView letter = side.getChildAt(i).findViewById(R.id.side_list_item);
            if (letter != null) {
                letters.add(letter.getText().toString());
            }
        }
        return letters;
    }
}
