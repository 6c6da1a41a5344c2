/*
 * Fills a RecyclerView with share targets, one inflated item per ShareItem showing its icon and
 * title. The owner supplies the list through setItems, which copies it into the adapter's own list
 * but does not notify, so the caller must call notifyDataSetChanged afterwards. Binding gives
 * every item the same left, top and bottom padding, and only the last item also gets right
 * padding. A click on an item's container goes to the registered ItemClickListener, if one is set.
 */
package com.kg.v1.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveto.player.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {

    private List<ShareItem> items;
    private int verticalPadding;
    private int horizontalPadding;
    private Context context;
    private ItemClickListener listener;


    public interface ItemClickListener {
        void onItemClick(ShareItem shareItem);
    }

    public ShareAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        // getDimension returns pixels as a float, and the cast drops any fraction.
        verticalPadding = (int) context.getResources().getDimension(R.dimen.margin_25);
        horizontalPadding = (int) context.getResources().getDimension(R.dimen.margin_20);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder builds this ViewHolder for every viewType.
        bindItem((ViewHolder) holder, position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(ViewHolder holder, int position) {
        final ShareItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        // Items sit side by side, so each item's left padding forms the gap before it; adding
        // right padding only on the last item closes the row without doubling any gap.
        if (position == items.size() - 1) { //最后一项 左右设置padding值一样
            holder.container.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        } else {
            holder.container.setPadding(horizontalPadding, verticalPadding, 0, verticalPadding);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives clicks.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    public void setItems(List<ShareItem> list) {
        items.clear();
        items.addAll(list);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Because no parent is passed, layout params declared on the item layout's root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.kg_v1_common_share_item, null);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView icon;
        public TextView title;


        public ViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.item_container);
            icon = (ImageView) itemView.findViewById(R.id.share_img);
            title = (TextView) itemView.findViewById(R.id.share_title);
        }
    }
}
