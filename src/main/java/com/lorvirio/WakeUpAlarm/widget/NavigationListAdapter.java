/*
 * Binds a list of NavigationItem rows to a RecyclerView drawer menu, each row a single TextView
 * showing its title with the icon at its start. A tap passes the row's list position to
 * MainActivity.changeFragment and then closes the activity's drawer.
 */
package com.lorvirio.WakeUpAlarm.widget;

import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.MainActivity;
import com.lorvirio.WakeUpAlarm.R;

import java.util.List;

/**
 * The drawer's menu: a row per NavigationItem. A tap opens that position's screen and closes the
 * drawer.
 */
public class NavigationListAdapter extends RecyclerView.Adapter<NavigationListAdapter.ViewHolder> {
    private final MainActivity mActivity;
    private final List<NavigationItem> mItems;

    public NavigationListAdapter(MainActivity activity, List<NavigationItem> items) {
        mActivity = activity;
        // The list is held by reference, so changes to it show only after a notify call on this
        // adapter.
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        NavigationItem item = mItems.get(position);
        holder.title.setText(item.title);
        // The icon id becomes the start-side drawable; an id of 0 draws no icon.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(item.iconId, 0, 0, 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of bind time, so it stays right after
                // rows move; it is NO_POSITION (-1) while an update is pending.
                mActivity.changeFragment(holder.getAdapterPosition());
                mActivity.mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class NavigationItem {
        public final int iconId;
        public final String title;

        public NavigationItem(int iconId, String title) {
            this.iconId = iconId;
            this.title = title;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must be a TextView, or this cast throws.
            title = (TextView) itemView;
        }
    }
}
