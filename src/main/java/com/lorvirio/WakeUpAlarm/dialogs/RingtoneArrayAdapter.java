/*
 * Binds ringtone picker items to rows that show a title and an icon. Rows are inflated only when
 * no recycled view is passed, with their views cached in a ViewHolder tag, and every bind resets
 * text, colour, icon and full opacity from the item at that position.
 */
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

class RingtoneArrayAdapter extends ArrayAdapter<ItemListActivity.Item> {
    private final Activity context;
    private final List<ItemListActivity.Item> list;
    /**
     * Resolved once in the constructor and applied to every row title.
     */
    private final int primaryColor;

    private static class ViewHolder {
            protected TextView name;
            protected ImageView icon;
    }

    RingtoneArrayAdapter(Activity context, List<ItemListActivity.Item> list) {
        super(context, R.layout.container_game, list);
        this.context = context;
        this.list = list;
        primaryColor = ContextCompat.getColor(context, R.color.primaryForeground);
    }

    @Override
    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.container_ringtone, parent, false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.itemName);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.itemIcon);
            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();

        holder.name.setText(list.get(position).getTitle());
        holder.name.setTextColor(primaryColor);
        holder.icon.setImageResource(list.get(position).getIconResourceId());
        // Alpha is forced to fully opaque on each bind, so a reused row looks the same whatever it
        // showed before.
        holder.name.setAlpha(1);
        holder.icon.setAlpha(1f);
        return rowView;
    }
}
