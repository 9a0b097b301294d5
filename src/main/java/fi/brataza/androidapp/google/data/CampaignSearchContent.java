/*
 * Builds a searchable text record for each campaign and finds campaign ids by text and by category
 * filters. The records come from SharedPrefManager.getSearchContent through loadAll. Each record
 * joins a campaign's title, notification title and description with spaces and keeps its
 * comma-separated category string. Matching lowercases only the stored text, so searchText must
 * already be lower case for any record to match it.
 */
package fi.brataza.androidapp.google.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CampaignSearchContent {
    private int campaignId;
    private String searchAggregation;
    private String categories;

    public CampaignSearchContent(Campaign campaign) {
        fromCampaign(campaign);
    }

    public int getCampaignId() {
        return campaignId;
    }

     public String getCategories() {
        return categories;
    }

    public String getSearchAggregation() {
        return searchAggregation;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    /**
     * Final because the constructor calls it, so a subclass cannot change what construction does.
     */
    public final void fromCampaign(Campaign campaign) {
        this.setSearchAggregation(campaign.getTitle() + " " + campaign.getNotificationTitle() + " " + campaign.getDescription());
        this.setCampaignId(campaign.getId());
        this.setCategories(campaign.getCategories());
    }

    public void setSearchAggregation(String searchAggregation) {
        this.searchAggregation = searchAggregation;
    }

    public static List<CampaignSearchContent> loadAll(Context context) {
        SharedPrefManager sharedPrefManager = new SharedPrefManager(context);
        return sharedPrefManager.getSearchContent();
    }

    /**
     * Collects the keys whose value is true, in the map's iteration order; a null value throws on
     * unboxing.
     */
    public static List<Integer> selectedIds(HashMap<Integer, Boolean> filtersForMap) {
        List<Integer> selected = new ArrayList<Integer>();
        Iterator<Map.Entry<Integer, Boolean>> it = filtersForMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Boolean> pair = it.next();
            if (pair.getValue()) {
                selected.add(pair.getKey());
            }
        }
        return selected;
    }

    /**
     * Splits the value on commas, so "3,12" gives [3, 12]. If a piece fails to parse, the ids
     * added so far are kept and the whole string is tried as one number. So "3,x" gives [3], a
     * piece with a space fails, and null gives an empty list.
     */
    public static List<Integer> parseIds(String value) {
        List<Integer> ids = new ArrayList<Integer>();
        try {
            String[] splitted = value.split(",");
            for (String id : splitted) {
                int id_value = Integer.parseInt(id);
                ids.add(id_value);
            }
        } catch(Exception e) {
            try {
                int id_value = Integer.parseInt(value);
                ids.add(id_value);
            } catch (Exception ignored) {}
        }
        return ids;
    }

    public static List<Integer> findIdsByText(Context context, String searchText) {
        List<Integer> founded = new ArrayList<Integer>();
        List<CampaignSearchContent> contents = loadAll(context);
        for (CampaignSearchContent s :contents) {
            // An empty searchText matches every record.
            if (s.getSearchAggregation().toLowerCase().contains(searchText)) {
                founded.add(s.getCampaignId());
            }
        }
        return founded;
    }

    public static List<Integer> findIdsByFilter(Context context, HashMap<Integer, Boolean> filtersForMap, String searchText) {
        List<Integer> founded = new ArrayList<Integer>();
        List<Integer> selectedIds = selectedIds(filtersForMap);
        // Copying the records into a HashSet lets unmatched ones be removed through the iterator;
        // the result order then follows the set, not the stored list.
        Set<CampaignSearchContent> contentSet = new HashSet<CampaignSearchContent>(loadAll(context));
        Iterator<CampaignSearchContent> itr = contentSet.iterator();
        while(itr.hasNext()){
            if (!(itr.next().getSearchAggregation().toLowerCase().contains(searchText))) {
                itr.remove();
            }
        }

        // Adds a campaign id once when any of its category ids is among the selected filters; the
        // break keeps a campaign with several matching categories from being added twice.
        for (CampaignSearchContent content : contentSet) {
            List<Integer> ids = parseIds(content.getCategories());
            for (Integer id : ids) {
                if (selectedIds.contains(id)) {
                    founded.add(content.getCampaignId());
                    break;
                }
            }
        }

        return founded;
    }

}
