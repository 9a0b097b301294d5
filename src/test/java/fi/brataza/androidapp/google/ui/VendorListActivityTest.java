package fi.brataza.androidapp.google.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.standin.ApiStandIn;
import fi.brataza.androidapp.google.standin.StartApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VendorListActivityTest {

    /** Job 9: the A-Z list of campaigns with its side index; tapping a name opens that campaign. */
    @Test
    public void listsVendorsAndOpensCampaign() throws Exception {
        ApiStandIn.start().reset();
        VendorListActivity activity = Robolectric.buildActivity(VendorListActivity.class).setup().get();
        ListView list = StartApp.await("the vendors", () -> {
            ListView view = activity.findViewById(R.id.listViewVendors);
            return view.getAdapter() != null && view.getAdapter().getCount() > 0 ? view : null;
        });
        StartApp.layOut(list);
        List<String> names = new ArrayList<>();
        TextView kallio = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textViewVendorName);
            names.add(name.getText().toString());
            kallio = name.getText().toString().startsWith("Kallio") ? name : kallio;
        }
        assertEquals(Arrays.asList("Ateneum Art Walk", "Design District Boutique", "Hietalahti Harbour Sauna",
                "Kallio Burger Co.", "Market Square Coffee Corner", "Suomenlinna Sea Fortress Boat Tour"), names);

        ViewGroup side = activity.findViewById(R.id.linearLayoutSideIndex);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < side.getChildCount(); i++) {
            TextView letter = side.getChildAt(i).findViewById(R.id.side_list_item);
            if (letter != null) {
                letters.add(letter.getText().toString());
            }
        }
        assertEquals(Arrays.asList("A", "D", "H", "K", "M", "S"), letters);

        kallio.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra(CampaignActivity.CAMPAIGNID));
    }
}
