package com.lorvirio.WakeUpAlarm.dialogs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;

import java.util.List;

/**
 * Binds ItemListActivity.Item rows (games or difficulties): icon, title, a mark on the selected
 * one and a preview button. A game's product (null for a free game) makes it for sale or
 * share-to-unlock; such a game, while locked, expands on click to its price and Buy, or Share,
 * with a Preview below. The row's view order is the one ItemListActivity's click handlers walk:
 * row = [top line = [icon, title, ...], expanded line = [Preview]].
 */
class ItemListArrayAdapter extends ArrayAdapter<ItemListActivity.Item> {
    private final Activity context;
    private final List<ItemListActivity.Item> list;
    public List<ProductListActivity.ProductItem> productItemList;
    private final int primaryColor;

    private static class ViewHolder {
        protected TextView name, price;
        protected ImageView icon, selected;
        protected View preview, buy, share, expanded;
    }

    ItemListArrayAdapter(Activity context, List<ItemListActivity.Item> list, int selectedIndex,
                         List<ProductListActivity.ProductItem> productItemList) {
        super(context, R.layout.container_game, list);
        this.context = context;
        this.list = list;
        this.productItemList = productItemList;
        primaryColor = ContextCompat.getColor(context, R.color.primaryForeground);
        for (int i = 0; i < list.size(); i++) {
            ItemListActivity.Item item = list.get(i);
            item.selected = (i == selectedIndex);
            ProductListActivity.ProductItem product = productItemList == null ? null : productItemList.get(i);
            if (product != null) {
                item.sharingRequired = product.sharingRequired;
                item.forSale = !product.sharingRequired;
                item.purchased = product.purchased;
                item.shared = product.shared;
            }
        }
    }

    @Override
    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.container_game, parent, false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.itemName);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.itemIcon);
            viewHolder.selected = (ImageView) rowView.findViewById(R.id.itemSelected);
            viewHolder.preview = rowView.findViewById(R.id.itemPreview);
            viewHolder.price = (TextView) rowView.findViewById(R.id.itemPrice);
            viewHolder.buy = rowView.findViewById(R.id.itemBuy);
            viewHolder.share = rowView.findViewById(R.id.itemShare);
            viewHolder.expanded = rowView.findViewById(R.id.itemExpanded);
            rowView.setTag(viewHolder);
        }
        // Rows are recycled, so every view's state is set on each bind.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        ItemListActivity.Item item = list.get(position);
        boolean locked = (item.forSale && !item.purchased) || (item.sharingRequired && !item.shared);
        boolean expanded = locked && item.expanded;
        // Without a store connection a product can be neither priced nor bought.
        boolean unavailable = item.forSale && ((ItemListActivity) context).noConnection;

        holder.name.setText(item.getTitle());
        holder.name.setTextColor(primaryColor);
        holder.icon.setImageResource(item.getIconResourceId());
        holder.name.setAlpha(locked ? 0.5f : 1f);
        holder.icon.setAlpha(locked ? 0.5f : 1f);
        holder.selected.setVisibility(item.selected && !expanded ? View.VISIBLE : View.GONE);
        holder.preview.setVisibility(locked ? View.GONE : View.VISIBLE);
        holder.expanded.setVisibility(expanded ? View.VISIBLE : View.GONE);
        holder.price.setVisibility(expanded && item.forSale ? View.VISIBLE : View.GONE);
        if (item.forSale) {
            if (unavailable) holder.price.setText(R.string.not_available);
            else holder.price.setText(productItemList.get(position).price);
        }
        holder.buy.setVisibility(expanded && item.forSale && !unavailable ? View.VISIBLE : View.GONE);
        holder.share.setVisibility(expanded && item.sharingRequired ? View.VISIBLE : View.GONE);
        return rowView;
    }
}
