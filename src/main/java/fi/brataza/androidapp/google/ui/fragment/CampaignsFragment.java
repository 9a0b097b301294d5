/*
 * Shows campaigns in a two-column grid that the user can narrow by a text search or by a panel of
 * category tiles opened from a filter icon. onAttach reads the current campaigns and categories
 * from the activity-scoped ApiViewModel and observes both. onCreateView then wires the filter icon
 * and calls initViews, which builds the search box and the campaign adapter, so the adapter starts
 * from whatever the view model held at attach time. Search and category choices both end in
 * filterCampaigns on the item adapter, where null shows every campaign. The static getters and
 * setters give the anonymous listeners access to the fragment's fields.
 */
package fi.brataza.androidapp.google.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.CampaignSearchContent;
import fi.brataza.androidapp.google.data.Campaigns;
import fi.brataza.androidapp.google.data.Categories;
import fi.brataza.androidapp.google.ui.CampaignActivity;
import fi.brataza.androidapp.google.ui.viewmodel.ApiViewModel;

import java.util.HashMap;

public class CampaignsFragment extends Fragment {

    private static final String TAG = CampaignsFragment.class.getSimpleName();
    public static String getLogTag() {
        return TAG;
    }

    /**
     * Panel around the category grid; the filter icon toggles its visibility and each category
     * selection change hides it again.
     */
    private ConstraintLayout mConstraintLayoutCategories;
    private RecyclerView mRecyclerView;
    /**
     * Stays null until the filter icon first builds the category grid.
     */
    private RecyclerView mRecyclerViewCategories;
    /**
     * Four-column manager for the category grid, set together with its adapter; mGridLayoutManager
     * is the two-column one for campaigns.
     */
    private GridLayoutManager mLayoutManager;
    private GridLayoutManager mGridLayoutManager;
    private CategoryRecyclerGridViewAdapter mCategoryRecyclerGridViewAdapter;

    private SearchView mSearchView;

    public static SearchView getSearchView(CampaignsFragment campaignsFragment) {
        return campaignsFragment.mSearchView;
    }

    private ApiViewModel mApiViewModel;

    private ItemRecyclerViewAdapter mItemRecyclerViewAdapter;
    public static ItemRecyclerViewAdapter getItemRecyclerViewAdapter(CampaignsFragment campaignsFragment) {
        return campaignsFragment.mItemRecyclerViewAdapter;
    }

    private Campaigns mCampaigns;
    private Categories mCategories;

    public static Categories getCategories(CampaignsFragment campaignsFragment) {
        return campaignsFragment.mCategories;
    }

    public static Categories setCategories(CampaignsFragment campaignsFragment, Categories categories) {
        campaignsFragment.mCategories = categories;

        return campaignsFragment.mCategories;
    }

    public static ConstraintLayout getCategoriesLayout(CampaignsFragment campaignsFragment) {
        return campaignsFragment.mConstraintLayoutCategories;
    }

    /**
     * Category id to ticked flag. It starts empty and is replaced by the map the category adapter
     * reports on each change.
     */
    private HashMap<Integer, Boolean> mCategorySelection = new HashMap<>();

    public static HashMap getCategorySelection(CampaignsFragment campaignsFragment) {
        return campaignsFragment.mCategorySelection;
    }

    public static HashMap setCategorySelection(CampaignsFragment campaignsFragment, HashMap categorySelection) {
        campaignsFragment.mCategorySelection = categorySelection;

        return campaignsFragment.mCategorySelection;
    }

    public static RecyclerView getRecyclerView(CampaignsFragment campaignsFragment) {
        return campaignsFragment.mRecyclerView;
    }

    public static RecyclerView getCategoriesRecyclerView(CampaignsFragment campaignsFragment) {
        return campaignsFragment.mRecyclerViewCategories;
    }

    public static RecyclerView setCategoriesRecyclerView(CampaignsFragment campaignsFragment, RecyclerView categoriesRecyclerView) {
        campaignsFragment.mRecyclerViewCategories = categoriesRecyclerView;

        return campaignsFragment.mRecyclerViewCategories;
    }

    public static GridLayoutManager getLayoutManager(CampaignsFragment campaignsFragment) {
        return campaignsFragment.mLayoutManager;
    }

    public static GridLayoutManager setLayoutManager(CampaignsFragment campaignsFragment, GridLayoutManager layoutManager) {
        campaignsFragment.mLayoutManager = layoutManager;

        return campaignsFragment.mLayoutManager;
    }

    public static CategoryRecyclerGridViewAdapter getCategoryAdapter(CampaignsFragment campaignsFragment) {
        return campaignsFragment.mCategoryRecyclerGridViewAdapter;
    }

    public static CategoryRecyclerGridViewAdapter setCategoryAdapter(CampaignsFragment campaignsFragment, CategoryRecyclerGridViewAdapter categoryAdapter) {
        campaignsFragment.mCategoryRecyclerGridViewAdapter = categoryAdapter;

        return campaignsFragment.mCategoryRecyclerGridViewAdapter;
    }

    private boolean mViewOnTop = true;

    public static CampaignsFragment newInstance() {
        return new CampaignsFragment();
    }

    /**
     * Runs after onAttach in the fragment lifecycle, so mCampaigns and mCategories already hold
     * the view model's values when the adapter is built from them.
     */
    public final void initViews(View rootView) {

        mRecyclerView = rootView.findViewById(R.id.recyclerViewCampaigns);
        // Keeps up to 20 off-screen rows bound so scrolling back does not rebind them; fixed size
        // tells the list that content changes do not alter its own size.
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setHasFixedSize(true);
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        mSearchView = rootView.findViewById(R.id.searchViewCampaign);
        // Expanding the box and then clearing focus leaves the text field open without raising the
        // keyboard.
        mSearchView.setIconified(false);
        mSearchView.clearFocus();

        // search_close_btn is the SearchView's own clear button; a new listener makes a tap reset
        // the list as well as the text.
        View closeButton = mSearchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null removes any filter, then the list returns to the top before the box is
                // emptied.
                getItemRecyclerViewAdapter(CampaignsFragment.this).filterCampaigns(null);

                getRecyclerView(CampaignsFragment.this).scrollToPosition(0);

                getSearchView(CampaignsFragment.this).setQuery("", false);
                // Iconifying and at once de-iconifying leaves the box expanded and empty, as
                // initViews first set it, and clearFocus hides the keyboard.
                getSearchView(CampaignsFragment.this).setIconified(true);
                getSearchView(CampaignsFragment.this).setIconified(false);
                getSearchView(CampaignsFragment.this).clearFocus();
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                getItemRecyclerViewAdapter(CampaignsFragment.this).filterCampaigns(null);

                getRecyclerView(CampaignsFragment.this).scrollToPosition(0);

                getSearchView(CampaignsFragment.this).setQuery("", false);
                getSearchView(CampaignsFragment.this).setIconified(true);
                getSearchView(CampaignsFragment.this).setIconified(false);
                getSearchView(CampaignsFragment.this).clearFocus();

                // Returning false lets SearchView run its default close handling after this reset.
                return false;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // One or two characters leave the current filter as it is: "ab" does nothing,
                // while "abc" is lowercased and looked up. Returning false keeps SearchView's
                // default submit handling.
                if (query.length() > 2) {
                    getItemRecyclerViewAdapter(CampaignsFragment.this).filterCampaigns(CampaignSearchContent.findIdsByText(getContext(), query.toLowerCase()));
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // Typing alone never filters; only a submit does.
                return false;
            }

        });

        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {

                // The text to search is read from column 2 of the tapped suggestion row. A space
                // is appended, and submit=true sends it through onQueryTextSubmit above.
                Cursor cursor = mSearchView.getSuggestionsAdapter().getCursor();

                cursor.moveToPosition(position);
                String suggestionQuery = cursor.getString(2) + " ";

                mSearchView.setQuery(suggestionQuery, true);

                // True marks the click as handled, so SearchView does not apply its own query
                // rewrite.
                return true;
            }

            @Override
            public boolean onSuggestionSelect(int position) {

                return false;
            }
        });

        mItemRecyclerViewAdapter = new ItemRecyclerViewAdapter(getContext(), mCampaigns, mCategories, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tapped view's tag is taken as the campaign id and passed to CampaignActivity
                // under the CAMPAIGNID extra.
                Log.d(getLogTag(), String.valueOf(view.getTag()));

                Intent intent = new Intent(getActivity(), CampaignActivity.class);
                intent.putExtra("CAMPAIGNID", String.valueOf(view.getTag()));
                getActivity().startActivity(intent);
            }
        }, new ItemRecyclerViewAdapter.OnViewTopListener() {
        });
        mRecyclerView.setAdapter(mItemRecyclerViewAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds it to the container.
        View rootView = inflater.inflate(R.layout.campaigns_fragment, container, false);

        mConstraintLayoutCategories = rootView.findViewById(R.id.constrainLayoutCategories);

        View filterView = rootView.findViewById(R.id.imageViewFilter);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until categories have arrived. The grid is rebuilt only when the
                // panel is hidden and no category is ticked; otherwise the tap just toggles the
                // panel below.
                if (getCategories(CampaignsFragment.this) != null) {
                    if (getCategoriesLayout(CampaignsFragment.this).getVisibility() == View.VISIBLE || CampaignSearchContent.selectedIds(getCategorySelection(CampaignsFragment.this)).size() > 0) {

                    } else {
                        // Scrolls to the top so the panel opens over the start of the list.
                        getRecyclerView(CampaignsFragment.this).smoothScrollToPosition(0);

                        setCategoriesRecyclerView(CampaignsFragment.this, rootView.findViewById(R.id.recyclerViewCategories));
                        setLayoutManager(CampaignsFragment.this, new GridLayoutManager(getContext(), 4));
                        getCategoriesRecyclerView(CampaignsFragment.this).setLayoutManager(getLayoutManager(CampaignsFragment.this));
                        // A fresh adapter starts with every category unticked, which matches the
                        // empty selection this branch requires.
                        setCategoryAdapter(CampaignsFragment.this, new CategoryRecyclerGridViewAdapter(getContext(), getCategories(CampaignsFragment.this), new CategoryRecyclerGridViewAdapter.OnItemClickListener() {
                            @Override
                            public void onSelectionChanged(HashMap<Integer, Boolean> selectedItems) {
                                setCategorySelection(CampaignsFragment.this, selectedItems);

                                // Hides the panel 300 ms after each tick change, so the tick is
                                // visible for a moment. The Handler posts to the looper of the
                                // thread running this click callback.
                                Handler timerHandler = new Handler();
                                timerHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getCategoriesLayout(CampaignsFragment.this).setVisibility(View.GONE);
                                    }
                                }, 300);


                                // With nothing ticked, the full list returns. Otherwise the list
                                // shows the ids that match both the ticked categories and the
                                // current lowercased query text.
                                if (CampaignSearchContent.selectedIds(selectedItems).size() == 0) {

                                    getItemRecyclerViewAdapter(CampaignsFragment.this).filterCampaigns(null);
                                } else {
                                    getItemRecyclerViewAdapter(CampaignsFragment.this).filterCampaigns(CampaignSearchContent.findIdsByFilter(getContext(), getCategorySelection(CampaignsFragment.this), getSearchView(CampaignsFragment.this).getQuery().toString().toLowerCase()));
                                }
                            }
                        }));
                        getCategoriesRecyclerView(CampaignsFragment.this).setAdapter(getCategoryAdapter(CampaignsFragment.this));
                    }

                    // Flips the panel: VISIBLE becomes GONE, anything else becomes VISIBLE.
                    getCategoriesLayout(CampaignsFragment.this).setVisibility(getCategoriesLayout(CampaignsFragment.this).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "");
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The context is cast to ViewModelStoreOwner, so the host activity must be one. The view
        // model then lives in the activity's store, not the fragment's.
        mApiViewModel = new ViewModelProvider(((ViewModelStoreOwner) activity)).get(ApiViewModel.class);
        // Values as they stand now, possibly null; initViews hands them to the campaign adapter.
        mCampaigns = mApiViewModel.getCampaigns().getValue();
        mCategories = mApiViewModel.getCategories().getValue();

        // Observed for this fragment, so the observers go when it does; they start with it
        mApiViewModel.getCampaigns().observe(this, new Observer<Campaigns>() {
            @Override
            public void onChanged(Campaigns campaigns) {
                // Refreshes only after initViews has made the adapter, and only while the first
                // visible row is below 4, which covers the top two rows of the two-column grid. An
                // empty grid gives -1, which also refreshes; from row 4 down the update is not
                // applied.
                if (getItemRecyclerViewAdapter(CampaignsFragment.this) != null && mGridLayoutManager.findFirstVisibleItemPosition() < 4) {

                    Log.d(getLogTag(), "Campaigns received: ");

                    getItemRecyclerViewAdapter(CampaignsFragment.this).refreshItems();
                }
            }
        });

        mApiViewModel.getCategories().observe(this, new Observer<Categories>() {
            @Override
            public void onChanged(Categories categories) {
                // Only the field changes; a category grid already built keeps the Categories it
                // was made with.
                setCategories(CampaignsFragment.this, categories);
            }
        });
    }
}
