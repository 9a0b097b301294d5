/*
 * Shows a list of campaigns, one row per campaign, and can narrow that list to a given set of
 * campaign ids. filterCampaigns stores the id list, builds the Campaigns object the rows are bound
 * from, and triggers a full rebind; refreshItems runs it again with the stored ids. Each bound row
 * shows a thumbnail, a title, a category icon and a distance, and forwards clicks to the listener
 * given to the constructor. Attaching a row updates a flag, read through isOnViewTop, that records
 * whether the most recently attached row is among the first four positions.
 */
package fi.brataza.androidapp.google.ui.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.Campaign;
import fi.brataza.androidapp.google.data.Campaigns;
import fi.brataza.androidapp.google.data.Categories;
import fi.brataza.androidapp.google.helper.CropStart;

import java.util.ArrayList;
import java.util.List;

public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.MainViewHolder> {

    private static final String TAG = ItemRecyclerViewAdapter.class.getSimpleName();

    private List<Integer> filteredCampaignIds;

    private MainViewHolder mainViewHolder;
    private boolean onViewTop = true;

    private final Context context;
    private final Campaigns campaigns;
    private final Categories categories;
    private final View.OnClickListener onClickListener;

    private Campaigns filteredCampaigns;

    private OnViewTopListener onViewTopListener;

    public interface OnViewTopListener {
    }

    public ItemRecyclerViewAdapter(Context context, Campaigns campaigns, Categories categories, View.OnClickListener onClickListener, OnViewTopListener onViewTopListener) {
        this.context = context;
        this.campaigns = campaigns;
        this.categories = categories;
        this.onClickListener = onClickListener;
        // With no filter applied yet, rows are bound straight from the full campaign set.
        this.filteredCampaigns = campaigns;
        this.onViewTopListener = onViewTopListener;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_campaignitem, parent, false);

        mainViewHolder = new MainViewHolder(view);
        return mainViewHolder;
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, int position) {

        // The position indexes the filtered list, not the full campaign set.
        Campaign campaign = filteredCampaigns.getCampaigns().get(position);

        // The thumbnail URL comes from replacing every ".jpg" with "-tn.jpg", so "x/a.jpg" loads
        // "x/a-tn.jpg".
        Glide.with(context)
                .load(campaign.getImage().replace(".jpg","-tn.jpg"))
                .transform(new CropStart())
                .into(holder.imageViewCampaign);
        holder.textViewCampaignTitle.setText(campaign.getTitle());
        Glide.with(context)
                .load(categories.getUrlFor(campaign.getCategories())).into(holder.imageVIewCategory);
        holder.textViewCampaignDistance.setText(campaign.getDistanceText());
        // The campaign id is stored on the row as a string, so the shared click listener can tell
        // which campaign was tapped from the view it receives.
        holder.itemView.setTag(String.valueOf(campaign.getId()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(MainViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Reflects only the most recently attached row: a row at position 3 sets true, a row at
        // position 4 sets false.
        onViewTop = (holder.getLayoutPosition() < 4);
        Log.d(TAG, "LayoutPosition: " + holder.getLayoutPosition());
    }

    public void filterCampaigns(List<Integer> campaignIds) {
        // The id list is kept so that refreshItems and getItemCount can use it later.
        filteredCampaignIds = campaignIds;
        // There are three cases: a null list shows every campaign, an empty list shows none, and
        // any other list keeps only campaigns whose id appears in it.
        if(campaignIds == null) {
            // No filter if List<Integer> is null
            filteredCampaigns = campaigns;
        } else if(campaignIds.size() == 0) {
            // No filtered campaigns found
            filteredCampaigns = new Campaigns();
        } else {
            filteredCampaigns = new Campaigns(getMatchingCampaigns());
        }
        notifyDataSetChanged(); // Refresh RecyclerView
    }

    /**
     * Re-apply the current filter so that the re-sorted campaigns are shown.
     */
    public void refreshItems() {
        filterCampaigns(filteredCampaignIds);
    }

    @Override
    public int getItemCount() {
        // While a filter is set, the count is the size of the id list, not the size of the matched
        // campaigns. Any exception thrown while reading the sizes gives 0 rows.
        try {
            if(filteredCampaignIds != null) {
                return filteredCampaignIds.size();
            }
            return campaigns.getCampaigns().size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The result keeps the order of the full campaign set, not the order of the ids. An id that
     * appears twice adds its campaign twice. The stored id list must be non-null before this is
     * called.
     */
    public final List<Campaign> getMatchingCampaigns() {
        List<Campaign> matchingCampaigns = new ArrayList<>(campaigns.getCampaigns().size());
        for(Campaign campaign : campaigns.getCampaigns()) {
            for(Integer id : filteredCampaignIds) {
                if(id == campaign.getId()) {
                    matchingCampaigns.add(campaign);
                }
            }
        }
        return matchingCampaigns;
    }

    public boolean isOnViewTop() {
        return onViewTop;
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets values.
     */
    public static class MainViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageViewCampaign;
        public final TextView textViewCampaignTitle;
        public final ImageView imageVIewCategory;
        public final TextView textViewCampaignDistance;
        public final View itemView;

        public MainViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            imageViewCampaign = itemView.findViewById(R.id.imageViewCampaign);
            textViewCampaignTitle = itemView.findViewById(R.id.textViewCampaignTitle);
            imageVIewCategory = itemView.findViewById(R.id.imageViewCampaignCategories);
            textViewCampaignDistance = itemView.findViewById(R.id.textViewCampaignDistance);
        }


    }
}
