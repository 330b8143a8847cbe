/*
 * Renders ProductItem rows for the product list, switching each row between an owned look and a
 * buyable look. getView inflates a row only when no recycled view is passed, caches its child
 * views in a ViewHolder stored as the view tag, then rebinds every field from the item at that
 * position.
 */
package com.lorvirio.WakeUpAlarm.dialogs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.R;

import java.util.List;

class ProductListArrayAdapter extends ArrayAdapter<ProductListActivity.ProductItem> {
    private final Activity context;
    private final List<ProductListActivity.ProductItem> list;
    /**
     * White, resolved once in the constructor and used as the flat background of purchased rows.
     */
    private int backgroundColor;

    private static class ViewHolder {
            protected TextView title, description;
            private TextView price;
            private TextView sale;
            private ImageView purchased;
    }

    ProductListArrayAdapter(Activity context, List<ProductListActivity.ProductItem> list) {
        super(context, R.layout.container_product, list);
        this.context = context;
        this.list = list;
        backgroundColor = ContextCompat.getColor(context, android.R.color.white);
    }

    @Override
    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.container_product, parent, false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.product_title);
            viewHolder.description = (TextView) rowView.findViewById(R.id.product_description);
            viewHolder.price=(TextView) rowView.findViewById(R.id.product_price);
            viewHolder.purchased=(ImageView) rowView.findViewById(R.id.product_purchased);
            viewHolder.sale=(TextView) rowView.findViewById(R.id.product_sale);
            rowView.setTag(viewHolder);
        }
        // Works for new and recycled rows alike, since each inflated row gets its holder tag
        // before reaching here.
        ViewHolder holder = (ViewHolder) rowView.getTag();

        holder.title.setText(list.get(position).title);
        holder.description.setText(list.get(position).description);
        holder.price.setText(list.get(position).price);

        // The sale label shows only on the SKU_PREMIUM row while it isn't owned; an owned premium
        // row or any other SKU hides it.
        if (list.get(position).sku.equals(ProductListActivity.SKU_PREMIUM) && !list.get(position).purchased) {
            holder.sale.setVisibility(View.VISIBLE);
        } else {
            holder.sale.setVisibility(View.GONE);
        }

        // Both branches set every visibility, the enabled state and the background, because a
        // recycled row may last have shown the other state and would otherwise keep it.
        if(list.get(position).purchased){
            holder.price.setVisibility(View.GONE);
            holder.purchased.setVisibility(View.VISIBLE);
            rowView.setEnabled(false);
            rowView.setBackgroundColor(backgroundColor);
        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.purchased.setVisibility(View.GONE);
            rowView.setEnabled(true);
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            // Buyable rows get the list item drawable, replacing the flat white colour a recycled
            // purchased row may carry.
            rowView.setBackgroundResource(R.drawable.material_background_list_item);
        }

        return rowView;
    }
}
