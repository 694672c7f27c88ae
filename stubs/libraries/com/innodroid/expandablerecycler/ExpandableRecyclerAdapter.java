// Stand-in for the ExpandableRecyclerAdapter library, which no registry serves: a RecyclerView
// adapter over a flat list of header items, each followed by its child items. Only headers show
// at first; tapping a header shows or hides its children (mode 1, accordion: one header open at a
// time). visibleItems holds what the list shows now.
package com.innodroid.expandablerecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerAdapter<T extends ExpandableRecyclerAdapter.ListItem> extends RecyclerView.Adapter<ExpandableRecyclerAdapter.ViewHolder> {

    public static final int TYPE_HEADER = 1000;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_ACCORDION = 1;

    protected Context mContext;
    protected List<T> allItems = new ArrayList<>();
    protected List<T> visibleItems = new ArrayList<>();
    // position in allItems of each visible item
    private List<Integer> indexList = new ArrayList<>();
    // positions in allItems of the open headers
    private Set<Integer> expandidos = new HashSet<>();
    private int mode = MODE_NORMAL;

    public ExpandableRecyclerAdapter(Context context) {
        mContext = context;
    }

    public static class ListItem {
        public int ItemType;

        public ListItem(int itemType) {
            ItemType = itemType;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public class HeaderViewHolder extends ViewHolder {
        ImageView arrow;

        public HeaderViewHolder(View view, ImageView arrow) {
            super(view);
            this.arrow = arrow;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpandedItems(getLayoutPosition());
                }
            });
        }

        public void bind(int position) {
            if (arrow != null)
                arrow.setRotation(isExpanded(position) ? 90 : 0);
        }
    }

    public void setItems(List<T> items) {
        allItems = items;
        expandidos.clear();
        atualizarVisiveis();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    protected View inflate(int resourceID, ViewGroup viewGroup) {
        return LayoutInflater.from(mContext).inflate(resourceID, viewGroup, false);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).ItemType;
    }

    protected boolean isExpanded(int position) {
        return expandidos.contains(indexList.get(position));
    }

    protected void toggleExpandedItems(int position) {
        Integer header = indexList.get(position);
        if (expandidos.contains(header)) {
            expandidos.remove(header);
        } else {
            if (mode == MODE_ACCORDION)
                expandidos.clear();
            expandidos.add(header);
        }
        atualizarVisiveis();
    }

    private void atualizarVisiveis() {
        visibleItems.clear();
        indexList.clear();
        boolean aberto = false;
        for (int i = 0; i < allItems.size(); i++) {
            T item = allItems.get(i);
            if (item.ItemType == TYPE_HEADER)
                aberto = expandidos.contains(i);
            else if (!aberto)
                continue;
            visibleItems.add(item);
            indexList.add(i);
        }
        // Any toggle or setItems redraws the whole list at once in this stub, whereas the library
        // inserts or removes only the rows under the header that changed and animates its arrow.
        notifyDataSetChanged();
    }
}
