/*
 * Shows a picker of ringtone sources and returns the chosen list position to the caller. onCreate
 * fills itemList from three parallel resource arrays, shows the title passed in the launching
 * intent, and wires the list and the Cancel button. A row tap returns RESULT_OK with the position
 * under RESULT_ITEM_CODE, while Cancel returns RESULT_CANCELED; either way the activity finishes.
 */
package com.lorvirio.WakeUpAlarm.dialogs;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.WakeUpAlarm.Log;
import com.lorvirio.WakeUpAlarm.R;

import java.util.ArrayList;
import java.util.List;

public class RingtoneListActivity extends ListActivity {

    public static final int RINGTONE_ID = 0;
    public static final int MUSIC_ID = 1;
    public static final int PLAYLIST_ID = 2;
    private TypedArray itemIcon;
    public String[] itemNames;
    public int[] itemValues;
    private List<ItemListActivity.Item> itemList;
    private int selectedOption;
    /**
     * Keys shared with the caller: EXTRA_RINGTONE_TITLE is read from the launching intent, and
     * RESULT_ITEM_CODE is set on the result.
     */
    public static String RESULT_ITEM_CODE = "item_code";
    public static String EXTRA_RINGTONE_TITLE = "ringtone_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        //hide progress bar
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        ListView listview = getListView();
        TextView title = (TextView) findViewById(R.id.headerTitle);
        title.setText(getResources().getString(R.string.select_ring_tone));

        // itemList is created here and must exist before the adapter is built below.
        populateList();

        findViewById(R.id.default_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        Button cancelBtn = (Button) findViewById(R.id.ok_btn);
        cancelBtn.setText(android.R.string.cancel);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cancelBtn.getLayoutParams();
        // Moves the relabelled ok button to the end edge of its parent, as the other two buttons
        // are hidden.
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        cancelBtn.setLayoutParams(lp);

        TextView label = (TextView) findViewById(R.id.extra_text);
        label.setVisibility(View.VISIBLE);
        // The launching intent must carry an extras bundle, or getString is called on null; a
        // missing title key only leaves the label empty.
        Bundle extra = getIntent().getExtras();
        String ringtoneTitle = extra.getString(RingtoneListActivity.EXTRA_RINGTONE_TITLE);
        label.setText(ringtoneTitle);

        // Together these remove the separators between rows.
        listview.setDividerHeight(0);
        listview.setDivider(null);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        ArrayAdapter<ItemListActivity.Item> adapter = new RingtoneArrayAdapter(this, itemList);
        setListAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = position;

                Log.v("RingTone picker: selected " + selectedOption);

                Intent returnIntent = new Intent();
                // The extra holds the row position, e.g. 1 for the second entry, not the matching
                // itemValues number.
                returnIntent.putExtra(RESULT_ITEM_CODE, selectedOption);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Builds one Item per entry of ringtone_values, pairing it with the name and icon at the same
     * index, so ringtone_entries and ringtone_imgs need at least as many entries; an icon slot
     * without a resource yields -1.
     */
    private void populateList() {
        itemList = new ArrayList<>();

        itemNames = getResources().getStringArray(R.array.ringtone_entries);
        itemValues = getResources().getIntArray(R.array.ringtone_values);
        itemIcon = getResources().obtainTypedArray(R.array.ringtone_imgs);
        for (int i = 0; i < itemValues.length; i++) {
            itemList.add(new ItemListActivity.Item(itemNames[i], itemIcon.getResourceId(i, -1)));
        }
        // The resource IDs are copied into itemList, so the TypedArray is recycled here, whichever
        // way the picker is left.
        itemIcon.recycle();
    }
}
