/*
 * Shows the user's favourite campaigns as a two-column grid. Three LiveData observers on the
 * ApiViewModel each store their result in a field and call showFavourites, which builds the grid
 * only once campaigns, categories and favourites have all arrived, so the order in which the
 * fetches finish does not matter. A null result from any of them shows a snackbar whose action
 * runs all three fetches again. Tapping a tile opens the campaign for a result, and a returned
 * CHANGED flag refetches only the favourites, which rebuilds the grid through the same observer.
 */
package fi.brataza.androidapp.google.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.Campaigns;
import fi.brataza.androidapp.google.data.Categories;
import fi.brataza.androidapp.google.data.Favourites;
import fi.brataza.androidapp.google.ui.fragment.ItemRecyclerViewAdapter;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

/**
 * The favourite campaigns of the user
 */
public class FavouriteActivity extends AppCompatActivity {

    /**
     * Tags the CampaignActivity launch so that onActivityResult reacts only to returns from a
     * campaign opened here.
     */
    private static final int REQUEST_CAMPAIGN = 1001;

    /**
     * The view that shows the favourite campaigns
     */
    private RecyclerView mRecyclerView;

    /**
     * Interface to the data
     */
    private ApiViewModel mApiViewModel;

    /**
     * All the campaigns
     */
    private Campaigns mCampaigns;

    /**
     * The categories, for the category icons
     */
    private Categories mCategories;

    /**
     * The favourites of the user
     */
    private Favourites mFavourites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        // Set toolbar object as the action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.nav_favourites);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewFavourites);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        mApiViewModel = new ViewModelProvider(this).get(ApiViewModel.class);
        mApiViewModel.initRepository();

        mApiViewModel.getCampaigns().observe(this, new Observer<Campaigns>() {
            @Override
            public void onChanged(Campaigns campaigns) {
                // A null value counts as a failed fetch, and the field keeps its earlier value, so
                // a result that arrived before is not lost.
                if (campaigns != null) {
                    mCampaigns = campaigns;
                    showFavourites();
                } else {
                    showNotFetched();
                }
            }
        });

        mApiViewModel.getCategories().observe(this, new Observer<Categories>() {
            @Override
            public void onChanged(Categories categories) {
                if (categories != null) {
                    mCategories = categories;
                    showFavourites();
                } else {
                    showNotFetched();
                }
            }
        });

        mApiViewModel.getFavourites().observe(this, new Observer<Favourites>() {
            @Override
            public void onChanged(Favourites favourites) {
                if (favourites != null) {
                    mFavourites = favourites;
                    showFavourites();
                } else {
                    showNotFetched();
                }
            }
        });

        // The fetches start only after all three observers are attached, so each result lands in
        // its field and triggers showFavourites.
        fetchAll();
    }

    public final void fetchAll() {
        mApiViewModel.fetchCampaigns();
        mApiViewModel.fetchCategories();
        mApiViewModel.fetchFavourites();
    }

    /**
     * Shows the favourite campaigns once campaigns, categories and favourites are all there
     */
    public final void showFavourites() {
        // For example, if the favourites arrive first, this returns, and the grid waits until the
        // campaigns and categories have also come.
        if (mCampaigns == null || mCategories == null || mFavourites == null) {
            return;
        }

        // Each call builds a new adapter from the current fields, so a refetched favourites list
        // replaces the whole grid.
        Campaigns favouriteCampaigns = new Campaigns(Campaigns.filterFavourites(mCampaigns, mFavourites));

        mRecyclerView.setAdapter(new ItemRecyclerViewAdapter(this, favouriteCampaigns, mCategories, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FavouriteActivity.this, CampaignActivity.class);
                // The tile's tag holds the campaign id, and String.valueOf turns a null tag into
                // the text "null" instead of throwing.
                intent.putExtra(CampaignActivity.CAMPAIGNID, String.valueOf(view.getTag()));
                startActivityForResult(intent, REQUEST_CAMPAIGN);
            }
        }, new ItemRecyclerViewAdapter.OnViewTopListener() {
        }));
    }

    /**
     * Tells the user that the data could not be loaded, with a way to try again
     */
    public final void showNotFetched() {
        // LENGTH_INDEFINITE keeps the snackbar on screen until the user dismisses it or takes its
        // action.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main),
                R.string.campaigns_not_fetched, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.try_again,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // try to fetch the data again
                        fetchAll();
                    }
                });
        snackbar.show();
    }

    /**
     * The campaign tells if its favourite status changed: then the favourites are fetched again
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the campaign finishes without setting a result, so the null check
        // keeps the flag read from throwing, and a missing CHANGED extra counts as false.
        if (requestCode == REQUEST_CAMPAIGN && data != null && data.getBooleanExtra("CHANGED", false)) {
            mApiViewModel.fetchFavourites();
        }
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
        // The home case is not reported as handled here: the superclass's answer is returned for
        // every item.
        return super.onOptionsItemSelected(item);
    }
}
