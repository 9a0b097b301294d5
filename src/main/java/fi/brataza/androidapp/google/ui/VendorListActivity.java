package fi.brataza.androidapp.google.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.Campaign;
import fi.brataza.androidapp.google.data.Campaigns;
import fi.brataza.androidapp.google.data.Vendors;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The list of the vendors
 */
public class VendorListActivity extends AppCompatActivity {

    /**
     * The campaigns of the list
     */
    private Campaigns mCampaigns;

    /**
     * The view that shows the list to the user
     */
    private ListView mListViewVendors;

    /**
     * How we render the list
     */
    private VendorsAdapter mVendorsAdapter;

    /**
     * Interface to the data
     */
    private ApiViewModel mApiViewModel;

    /**
     * The list of vendors
     */
    private Vendors mVendors;

    /**
     * The currently selected letter of the side index
     */
    private TextView mSelectedIndex;

    /**
     * Map of the indexes (alphabet) of the vendors for faster search while scrolling
     */
    private LinkedHashMap<String, Integer> mMapIndex;

    /**
     * Starts with an empty Campaigns so mCampaigns is never null, even before the first answer
     * arrives.
     */
    public VendorListActivity() {
        mCampaigns = new Campaigns();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_list);

        // Set toolbar object as the action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListViewVendors = (ListView) findViewById(R.id.listViewVendors);

        // The view model is scoped to this activity, so it survives a rotation and its LiveData
        // can hand back campaigns it already holds.
        mApiViewModel = new ViewModelProvider(this).get(ApiViewModel.class);
        mApiViewModel.initRepository();

        mApiViewModel.getCampaigns().observe(this, new Observer<Campaigns>() {
            @Override
            public void onChanged(Campaigns campaigns) {

                // the campaigns were fetched
                if (campaigns != null) {

                    // createMapIndex reads mCampaigns. Its positions are only right while the
                    // adapter's list is in this same title order.
                    mCampaigns.setCampaigns(campaigns.sortByTitle());

                    // The adapter receives the list and an activity reference
                    mVendorsAdapter = new VendorsAdapter(VendorListActivity.this, campaigns.getCampaigns());

                    mListViewVendors.setAdapter(mVendorsAdapter);

                    // Creation of the index A-Za-z
                    createMapIndex();

                    addSideIndexViews();
                }
                else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main),
                            R.string.campaigns_not_fetched, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.try_again,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // try to fetch the campaigns again
                                    mApiViewModel.fetchCampaigns();

                                    Toast.makeText(VendorListActivity.this, R.string.vendors_loading, Toast.LENGTH_LONG).show();

                                }
                            });
                    snackbar.show();                }
            }
        });

        // Fetched after the observer is registered, so the observer is already listening when the
        // result arrives.
        mApiViewModel.fetchCampaigns();

        Toast.makeText(this, R.string.vendors_loading, Toast.LENGTH_LONG).show();
    }

    /**
     * When the user clicks the back arrow it sends the user back
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Composition of the side index  by A-Za-z
     */
    public final void addSideIndexViews() {
        final LinearLayout linearLayoutSideIndex = (LinearLayout) findViewById(R.id.linearLayoutSideIndex);
        // The campaigns may arrive again (kept ones after a turn, then fetched ones): build the index anew
        linearLayoutSideIndex.removeAllViews();

        // LinkedHashMap keeps insertion order, so the letters appear in the order their first
        // vendor appears in the list.
        ArrayList<String> sideIndexList = new ArrayList<>(mMapIndex.keySet());

        for (String letter : sideIndexList) {
            ConstraintLayout constrainLayoutSideIndexItem = (ConstraintLayout) getLayoutInflater().inflate(R.layout.side_index_item, null);
            TextView textViewSideListItem = (TextView) constrainLayoutSideIndexItem.findViewById(R.id.side_list_item);
            textViewSideListItem.setText(letter);

            textViewSideListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the first tap mSelectedIndex is still null. The exception is swallowed
                    // and only the new letter gets highlighted.
                    try {
                        mSelectedIndex.setBackgroundColor(ContextCompat.getColor(VendorListActivity.this, R.color.vendor_alphabet_not_selected));
                    } catch (Exception e) {
                        // no letter was selected before
                    }

                    mSelectedIndex = (TextView) v;

                    mSelectedIndex.setBackgroundColor(ContextCompat.getColor(VendorListActivity.this, R.color.vendor_alphabet));
                    // Jumps to the first row whose title starts with the tapped letter.
                    mListViewVendors.setSelection(mMapIndex.get(mSelectedIndex.getText()));

                }
            });
            linearLayoutSideIndex.addView(constrainLayoutSideIndexItem);
        }

        // The spacer always comes after the letters.
        ConstraintLayout constrainLayoutSpace = (ConstraintLayout) getLayoutInflater().inflate(R.layout.side_index_item_space, null);
        linearLayoutSideIndex.addView(constrainLayoutSpace);
    }

    /**
     * Map the first letter of the vendor to know where to stop while scrolling.
     */
    public final void createMapIndex() {
        // A new map on each call, so letters from an earlier list never linger.
        mMapIndex = new LinkedHashMap<String, Integer>();
        int position = 0;

        for (Campaign campaign: mCampaigns.getCampaigns()) {

            // The title must not be empty, since substring(0, 1) throws on an empty string. Case
            // is folded, so "apple" and "Avocado" share "A".
            String index = campaign.getPlainTitle().substring(0, 1).toUpperCase();

            // Only the first position per letter is kept. For "apple", "Avocado", "Banana" the map
            // is A→0, B→2.
            if (mMapIndex.get(index) == null)
                mMapIndex.put(index, position);

            position++;
        }
    }


    /**
     * The row of the list composes of the vendors name and the index alphabet
     */
    public class VendorsAdapter extends ArrayAdapter<Campaign> {

        public VendorsAdapter(Context context, List<Campaign> campaigns) {
            super(context, 0, campaigns);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Campaign campaign = getItem(position);
            Campaign campaignPrevious = null;

            try {
                // For position 0, getItem(-1) throws and campaignPrevious stays null.
                campaignPrevious = getItem(position-1);
            }
            catch (Exception e) {
                // the first row has no previous campaign
            }

            if (convertView == null) {
                // Inflated only when there is no recycled row. A recycled row keeps the state of
                // its earlier campaign.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.vendors_item, parent, false);
            }

            TextView textViewVendor = (TextView) convertView.findViewById(R.id.textViewVendorName);
            TextView textViewIndex = (TextView) convertView.findViewById(R.id.textViewVendorAlphabet);

            textViewVendor.setText(campaign.getPlainTitle());
            // The campaign rides on the view's tag, so the click opens whatever campaign the
            // recycled row shows now.
            textViewVendor.setTag(campaign);

            // if clicked on a vendor on the list, we launch the campaign activity
            textViewVendor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCampaign((Campaign)view.getTag());
                }
            });

            textViewIndex.setText(campaign.getPlainTitle().substring(0, 1).toUpperCase());

            // Reset first, because a recycled row may still show the letter of its earlier
            // campaign.
            textViewIndex.setVisibility(View.GONE);

            // The letter header shows only on the first row of each letter group. For "Apple",
            // "avocado", "Banana" it shows on rows 0 and 2.
            if (campaignPrevious == null || !(campaign.getPlainTitle().substring(0, 1).toUpperCase().equals(campaignPrevious.getPlainTitle().substring(0, 1).toUpperCase()))) {
                textViewIndex.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    public final void openCampaign(Campaign campaign) {
        Intent intent = new Intent(this, CampaignActivity.class);
        // The id is sent as a String under "CAMPAIGNID", so the receiver must read a String extra.
        intent.putExtra("CAMPAIGNID", String.valueOf(campaign.getId()));
        startActivity(intent);
    }

}
