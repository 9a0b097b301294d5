/*
 * Shows categories as tiles with an image, a name and a tick, and tracks the ticks in a map from
 * category id to boolean. The constructor fills that map with false for every category. A tap
 * flips that tile's tick, records the new state under the id kept in the tick view's tag, and
 * passes the whole map to the listener; binding restores each tick from the same map. The listener
 * receives the adapter's own map object, so later taps change what it was given.
 */
package fi.brataza.androidapp.google.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.Categories;
import fi.brataza.androidapp.google.data.Category;

import java.util.HashMap;

public class CategoryRecyclerGridViewAdapter extends RecyclerView.Adapter<CategoryRecyclerGridViewAdapter.CategoryRecyclerGridViewHolder> {

    public interface OnItemClickListener {
        void onSelectionChanged(HashMap<Integer, Boolean> selectedItems);
    }

    private CategoryRecyclerGridViewHolder mainViewHolder;
    private boolean mButtonsVisible;

    private final Context context;
    private final Categories categories;
    private HashMap<Integer, Boolean> categoryselection = new HashMap<>();

    public static HashMap getCategorySelection(CategoryRecyclerGridViewAdapter categoryRecyclerGridViewAdapter) {
        return categoryRecyclerGridViewAdapter.categoryselection;
    }

    private final OnItemClickListener onItemClickListener;

    public static OnItemClickListener getOnItemClickListener(CategoryRecyclerGridViewAdapter categoryRecyclerGridViewAdapter) {
        return categoryRecyclerGridViewAdapter.onItemClickListener;
    }

    public CategoryRecyclerGridViewAdapter(Context context, final Categories categories, final OnItemClickListener onItemClickListener) {
        this.context = context;
        this.categories = categories;

        // Seeds every id with false, which is the value onBindViewHolder reads back for the tick.
        for (Category category : categories.getCategories()) {
            categoryselection.put(category.getId(), false);
        }

        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public CategoryRecyclerGridViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_item, viewGroup, false);
        mainViewHolder = new CategoryRecyclerGridViewHolder(view);
        return mainViewHolder;
    }

    public class CategoryRecyclerGridViewHolder extends RecyclerView.ViewHolder {

        public View mainView;

        public TextView categoryName;
        public ImageView categoryImage;
        public ImageView categoryTick;

        public CategoryRecyclerGridViewHolder(View v) {
            super(v);

            mainView = v;

            categoryName = v.findViewById(R.id.textViewCategoryName);
            categoryImage = v.findViewById(R.id.imageViewCategoryImage);
            categoryTick = v.findViewById(R.id.imageViewCategoryTick);
        }
    }

    @Override
    public int getItemCount() {
        return categories.getCategories().size();
    }

    @Override
    public void onBindViewHolder(final CategoryRecyclerGridViewHolder holder, int position) {
        Category category = categories.getCategories().get(position);

        // Set again on every bind. It reads the id from the tick's tag rather than a captured
        // position, so it follows whichever category the holder currently shows.
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tick's visibility decides the new state: INVISIBLE becomes VISIBLE and is
                // stored as true, VISIBLE becomes INVISIBLE and is stored as false.
                holder.categoryTick.setVisibility(holder.categoryTick.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

                getCategorySelection(CategoryRecyclerGridViewAdapter.this).put((int) holder.categoryTick.getTag(), holder.categoryTick.getVisibility() == View.VISIBLE );

                getOnItemClickListener(CategoryRecyclerGridViewAdapter.this).onSelectionChanged(getCategorySelection(CategoryRecyclerGridViewAdapter.this));
            }
        });

        // Glide loads the category image into the tile without blocking the bind.
        Glide.with(context)
                .load(category.getUrl())
                .into(holder.categoryImage);

        holder.categoryName.setText(category.getDisplayName());
        // Holds the id that the click handler reads back.
        holder.categoryTick.setTag(category.getId());
        // A recycled row shows the tick of its new category
        holder.categoryTick.setVisibility(categoryselection.get(category.getId()) ? View.VISIBLE : View.INVISIBLE);
    }



}
