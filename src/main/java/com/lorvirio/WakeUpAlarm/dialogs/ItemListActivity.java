/*
 * Shows a centered, wrap-content dialog where the user picks either a game or a difficulty,
 * depending on the DESIRED_LIST extra, and returns the choice through setResult when OK is
 * pressed. For the game list it first checks that a store app is installed and starts the billing
 * helper. The inventory query callback then builds productItemList with one entry per SKU string,
 * null where the SKU is "null", and only after that calls setupAdapter. The difficulty list gets
 * its adapter at once. Row buttons call extendedPreview, myClickHandler, buyHandler and shareApp,
 * which find the tapped row's index by matching its title text against the string-array resources.
 * Purchase and sharing results then set flags on the Item and product entries and refresh the
 * adapter.
 */
package com.lorvirio.WakeUpAlarm.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.PopupMenuCompat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirio.WakeUpAlarm.Log;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.analytics.WakeUpApplication;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.inappbilling.IabHelper;
import com.lorvirio.WakeUpAlarm.inappbilling.IabResult;
import com.lorvirio.WakeUpAlarm.inappbilling.Inventory;
import com.lorvirio.WakeUpAlarm.inappbilling.Purchase;
import com.lorvirio.WakeUpAlarm.provider.AlarmInstance;
import com.lorvirio.WakeUpAlarm.settings.AboutView;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * As a ListActivity, getListView and setListAdapter act on the ListView in R.layout.dialog_list,
 * so that layout must contain a ListView with the platform list id.
 */
public class ItemListActivity extends ListActivity {

    /**
     * Set in onCreate from the application and used in onResume to report which list is on screen.
     */
    public Tracker mTracker;
    /**
     * Values of the DESIRED_LIST extra; which_list is compared against them throughout to choose
     * game or difficulty behaviour.
     */
    public static final int GAME_LIST_ID = 0;
    public static final int DIFFICULTY_LIST_ID = 1;

    /**
     * Copied from the DESIRED_LIST extra in createDialog and read by every click handler and by
     * setupAdapter.
     */
    private int which_list;
    /**
     * Holds a game value taken from select_game_values, not a row position; setupAdapter converts
     * it to a row index through AlarmInstance.getGameIdx.
     */
    private int selectedGame;
    /**
     * Holds a row index into the difficulty arrays, and that index is also what gets returned as
     * the difficulty code.
     */
    private int selectedDifficulty;
    /**
     * One Item per row, in the same order as the resource arrays, so a list position equals an
     * index into itemNames, itemValues and mSkuArray.
     */
    private List<Item> itemList;
    private ArrayAdapter<Item> adapter;
    /**
     * Only needed while the populate methods read icon ids; it is recycled at the end of each
     * populate method.
     */
    private TypedArray itemIcon;
    /**
     * Keeps the preview intent built by myClickHandler so that onRequestPermissionsResult can
     * start it after the permission prompt.
     */
    private Intent mIntentToStart;

    public String[] itemNames;
    /**
     * Parallel to itemNames; for the game list these are the game values that get stored in
     * selectedGame.
     */
    public int[] itemValues;
    /**
     * Holds one entry per SKU in mSkuArray, with null for "null" SKUs, and is handed to
     * ItemListArrayAdapter; shareApp and the purchase listener reach it again through the adapter.
     */
    public List<ProductListActivity.ProductItem> productItemList;
    private CallbackManager callbackManager;

    /**
     * Passed through computePublicKey before it reaches IabHelper.
     */
    public static String PublicKey = ProductListActivity.PublicKey;
    /**
     * Parallel to the game rows: "null" marks a free row, "facebook" a row unlocked by sharing,
     * and any other string is a billing SKU.
     */
    public String[] mSkuArray;
    /**
     * Owning this SKU marks every non-null product entry as purchased and shared in the inventory
     * callback.
     */
    public static String SKU_PREMIUM = "ad_free";
    /**
     * Stays null when no store app is installed. It is also set to null after a failed setup and
     * after onDestroy, and the billing callbacks return early when they find it null.
     */
    IabHelper mHelper;
    /**
     * Set to true when no store app is found, when setup fails, or when the inventory query fails.
     */
    public boolean noConnection = false;
    
    // Intent extra keys
    public static String RESULT_ITEM_CODE = "item_code";
    /**
     * Returned for both lists, whereas RESULT_ITEM_CODE is added only when the game list is shown.
     */
    public static String RESULT_DIFFICULTY_CODE = "difficulty_code";
    /**
     * Must be GAME_LIST_ID or DIFFICULTY_LIST_ID; createDialog switches on it.
     */
    public static String DESIRED_LIST = "desired_list";
    /**
     * Initial game value that the caller wants highlighted; SELECTED_ITEM_DIFFICULTY_CODE below is
     * the initial difficulty index.
     */
    public static String SELECTED_ITEM_CODE = "selected_item";
    public static String SELECTED_ITEM_DIFFICULTY_CODE = "item_difficulty";
    /**
     * Kept for the activity's lifetime because the dropdown's menu listener reads it after
     * createDialog returns; it is recycled in onDestroy.
     */
    private TypedArray mDifficultyImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the dialog is built, so the SDK is ready before any row handler such as
        // shareApp can run.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Obtain the shared Tracker instance.
        WakeUpApplication application = (WakeUpApplication) getApplication();
        // Must be set here because onResume, which follows onCreate, sends a screen hit through
        // it.
        mTracker = application.getDefaultTracker();

        createDialog();
    }

    /**
     * Builds the whole dialog in one pass: sizes the window, reads the extras, fills the list, and
     * wires the OK/Cancel buttons and the difficulty dropdown. For the game list the adapter is
     * attached later, from a billing callback.
     */
    private void createDialog() {
        setContentView(R.layout.dialog_list);
        Window window = getWindow();
        // Lets the activity window shrink to its content so it looks like a dialog instead of
        // filling the screen.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        final int primaryBackground = ColorPickerPreference.getPrimaryBackground(getApplicationContext());

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the loading spinner with the user's primary background colour so it matches the
        // colour preference.
        progressBar.getIndeterminateDrawable().setColorFilter(primaryBackground, PorterDuff.Mode.SRC_IN);

        // The starting intent must carry extras, because getExtras returns null otherwise and the
        // next line dereferences the result.
        Bundle extras = getIntent().getExtras();
        which_list = extras.getInt(DESIRED_LIST);

        TextView title = (TextView) findViewById(R.id.headerTitle);

        // getInt returns 0 for missing keys, so a caller that omits these starts with game value 0
        // and difficulty index 0.
        selectedGame = extras.getInt(SELECTED_ITEM_CODE);
        selectedDifficulty = extras.getInt(SELECTED_ITEM_DIFFICULTY_CODE);
        switch (which_list) {
            case GAME_LIST_ID:
                populateGameList();
                title.setText(getResources().getString(R.string.select_game));

                // With neither store package installed, billing is skipped entirely. Placeholder
                // products are built so the adapter still receives one product entry per SKU.
                if (!isPackageInstalled("com.google.market") && !isPackageInstalled("com.android.vending")) {
                    // connection to play store is not installed!
                    noConnection = true;
                    Toast.makeText(this, getResources().getString(R.string.toast_problem_IAB_play_store), Toast.LENGTH_LONG).show();
                    // For example, the SKUs {"null","facebook","x"} give [null, a sharing entry, a
                    // not_available entry], keeping the positions aligned with the rows.
                    productItemList = new ArrayList<>();
                    for (String aMSkuArray : mSkuArray) {
                        switch (aMSkuArray) {
                            case "null":
                                productItemList.add(null);
                                break;
                            case "facebook":
                                productItemList.add(new ProductListActivity.ProductItem("sharingRequired",
                                        "sharingRequired",
                                        "sharingRequired",
                                        "sharingRequired", false));
                                // The ProductItem constructor takes only strings and a purchased
                                // flag, so the sharing flag is set on the entry just added.
                                productItemList.get(productItemList.size() - 1).sharingRequired = true;
                                break;
                            default:
                                productItemList.add(new ProductListActivity.ProductItem("not_available",
                                        "not_available",
                                        "not_available",
                                        "not_available", false));
                                break;
                        }
                    }
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    setupAdapter();
                    // Leaves the switch before the helper is created, so mHelper stays null for
                    // the rest of the activity.
                    break;
                }
                // Initiate the library
                String base64EncodedPublicKey = computePublicKey(PublicKey);
                mHelper = new IabHelper(this, base64EncodedPublicKey);
                // Setup finishes asynchronously. Until one of the two branches calls setupAdapter,
                // the list has no adapter and the loading panel stays visible.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                           Toast.makeText(ItemListActivity.this, getResources().getString(R.string.toast_problem_IAB), Toast.LENGTH_LONG).show();
                            // Clearing the helper makes the later billing callbacks return early
                            // and lets onDestroy skip dispose.
                            mHelper = null;
                            noConnection = true;
                            productItemList = new ArrayList<>();
                            for (String aMSkuArray : mSkuArray) {
                                switch (aMSkuArray) {
                                    case "null":
                                        productItemList.add(null);
                                        break;
                                    case "facebook":
                                        productItemList.add(new ProductListActivity.ProductItem("sharingRequired",
                                                "sharingRequired",
                                                "sharingRequired",
                                                "sharingRequired", false));
                                        productItemList.get(productItemList.size() - 1).sharingRequired = true;
                                        break;
                                    default:
                                        productItemList.add(new ProductListActivity.ProductItem("not_available",
                                                "not_available",
                                                "not_available",
                                                "not_available", false));
                                        break;
                                }
                            }
                            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                            setupAdapter();
                        } else {
                            // Hooray, IAB is fully set up!
                            mHelper.queryInventoryAsync(true, new ArrayList<>(Arrays.asList(mSkuArray)), mQueryFinishedListener);
                        }
                    }
                });
                // The success branch hands off to mQueryFinishedListener, which hides the loading
                // panel and sets up the adapter once inventory arrives.
                break;
            case DIFFICULTY_LIST_ID:
                // The difficulty list needs no store data, so the loading panel is hidden straight
                // away and the adapter is set further down in this method.
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                populateDifficultyList();
                title.setText(getResources().getString(R.string.select_difficulty));
                break;
        }
        // INVISIBLE rather than GONE, so the hidden button still takes its space and the OK/Cancel
        // layout does not shift.
        findViewById(R.id.default_btn).setVisibility(View.INVISIBLE);
        Button doneBtn = (Button) findViewById(R.id.ok_btn);
        Button cancelBtn = (Button) findViewById(R.id.cancel_btn);

        // Removes both the divider height and the drawable so rows sit flush against each other.
        getListView().setDividerHeight(0);
        getListView().setDivider(null);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The game list returns both the game value and the difficulty; the difficulty
                // list returns only the difficulty index.
                if(which_list == GAME_LIST_ID) returnIntent.putExtra(RESULT_ITEM_CODE, selectedGame);
                returnIntent.putExtra(RESULT_DIFFICULTY_CODE, selectedDifficulty);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Returns an empty intent, so the caller receives no codes on cancel.
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });
        final ImageButton difficultyDropDown = (ImageButton) findViewById(R.id.difficultyDropDown);
        mDifficultyImages = getResources().obtainTypedArray(R.array.difficulty_imgs);
        // selectedDifficulty is used as an index into difficulty_imgs, so it must be within that
        // array's range.
        difficultyDropDown.setImageResource(mDifficultyImages.getResourceId(selectedDifficulty, -1));
        // Only the game list shows the dropdown, letting the user choose a difficulty alongside
        // the game; the difficulty list hides it and gets its adapter here.
        if (which_list == GAME_LIST_ID) {
            final String[] difficulty_entries = getResources().getStringArray(R.array.difficulty_entries);
            difficultyDropDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PopupMenu popup = new PopupMenu(ItemListActivity.this, difficultyDropDown);
                    // Installs the drag-to-open listener on the button each time it is clicked.
                    v.setOnTouchListener(PopupMenuCompat.getDragToOpenListener(popup));
                    for (String entry : difficulty_entries)
                    {popup.getMenu().add(entry);} // Add items to menu

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Maps the chosen title back to its index. For example, picking the
                            // third entry sets selectedDifficulty to 2 and swaps the button image.
                            // If two entries had the same text, the last one would win.
                            for (int j = 0; j < difficulty_entries.length; j++) {
                                String r_diff = difficulty_entries[j];
                                if (r_diff.equals(item.getTitle())) {
                                    selectedDifficulty = j;
                                    difficultyDropDown.setImageResource(mDifficultyImages.getResourceId(selectedDifficulty, -1));
                                }
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
            difficultyDropDown.setVisibility(View.VISIBLE);
        } else {
            difficultyDropDown.setVisibility(View.GONE);
            setupAdapter();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (which_list == GAME_LIST_ID) {
            mTracker.setScreenName("Dialog~GameList");
        } else {
            mTracker.setScreenName("Dialog~DifficultyList");
        }
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which clears found;
     * otherwise found stays true.
     */
    public final boolean isPackageInstalled(String packagename) {

        PackageManager packageManager = getApplication().getPackageManager();
        boolean found = true;

        try {

            packageManager.getPackageInfo(packagename, 0);

        } catch (PackageManager.NameNotFoundException e) {

            found = false;
        }
        return found;
    }

    /**
     * The game list passes the highlighted row index, converted from the game value, together with
     * productItemList. The difficulty list passes the index directly and no products. It then
     * attaches the adapter and installs the row click listener.
     */
    private void setupAdapter() {
        if(which_list == GAME_LIST_ID) {
            int selectedGameIdx = AlarmInstance.getGameIdx(selectedGame, getApplicationContext());
            adapter = new ItemListArrayAdapter(this, itemList, selectedGameIdx, productItemList);
        } else {
            adapter = new ItemListArrayAdapter(this, itemList, selectedDifficulty, null);
        }
        setListAdapter(adapter);
        ListView lv = getListView();
        lv.setRecyclerListener(new AbsListView.RecyclerListener() {

            public void onMovedToScrapHeap(View view) {
            }
        });
        // For the game list, a tapped row becomes the selected game only if its SKU is "null", it
        // is for sale and purchased, or it needs sharing and has been shared. idx is then the last
        // row whose value equals selectedGame, so tapping a locked row keeps the previous
        // selection. For the difficulty list, the position is both the value and the index.
        final ListView.OnItemClickListener listener = new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Item item = adapter.getItem(position);
                if (item != null) {
                    int idx = -1;
                    if (which_list == GAME_LIST_ID) {
                        if (mSkuArray[position].equals("null") || ((item.forSale && item.purchased) || (item.sharingRequired && item.shared)))
                            selectedGame = itemValues[position];
                        for (int i = 0; i < itemValues.length; i++) {
                            if(selectedGame == itemValues[i]) idx = i;
                        }
                    }
                    else if(which_list == DIFFICULTY_LIST_ID) {
                        selectedDifficulty = position;
                        idx = selectedDifficulty;
                    }
                    // Locked rows (for sale but not purchased, or needing sharing but not shared)
                    // only toggle expanded: the tapped one flips and all others collapse. Unlocked
                    // rows get selected only when they sit at idx. For example, tapping locked row
                    // 3 twice expands it and then collapses it again.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        Item shiftItem = adapter.getItem(i);
                        if (shiftItem != null) {
                            if((shiftItem.forSale && !shiftItem.purchased) ||
                            (shiftItem.sharingRequired && !shiftItem.shared)) { // Buy&preview is possible
                                shiftItem.expanded = (i == position && !shiftItem.expanded);
                            } else
                            shiftItem.selected = (i == idx);
                        }
                    }
                    // Redraws the rows so the new selected and expanded flags appear.
                    adapter.notifyDataSetChanged();
                }
            }

        };
        lv.setOnItemClickListener(listener);
    }

    /**
     * Fills itemNames, itemValues, icons and mSkuArray from parallel resource arrays. The loop
     * runs over itemValues.length, so the names and icons arrays must be at least that long. The
     * row whose value equals selectedGame starts selected.
     */
    private void populateGameList() {
        itemList = new ArrayList<>();
        itemNames = getResources().getStringArray(R.array.select_game_entries);
        itemValues = getResources().getIntArray(R.array.select_game_values);
        itemIcon = getResources().obtainTypedArray(R.array.select_game_imgs);
        mSkuArray = getResources().getStringArray(R.array.select_game_sku);
        for (int i = 0; i < itemValues.length; i++) {
            itemList.add(new Item(itemNames[i], itemIcon.getResourceId(i, -1)));
            if (itemValues[i] == selectedGame)
                itemList.get(i).selected = true;
        }
        itemIcon.recycle();
    }

    private void populateDifficultyList() {
        itemList = new ArrayList<>();
        itemNames = getResources().getStringArray(R.array.difficulty_entries);
        itemValues = getResources().getIntArray(R.array.difficulty_values);
        itemIcon = getResources().obtainTypedArray(R.array.difficulty_imgs);
        // Loads the game SKU array here as well, so mSkuArray is non-null whichever list is shown.
        mSkuArray = getResources().getStringArray(R.array.select_game_sku);
        for (int i = 0; i < itemValues.length; i++) {
            itemList.add(new Item(itemNames[i], itemIcon.getResourceId(i, -1)));
            // Compares the index rather than the value, because selectedDifficulty is a row index.
            if (i == selectedDifficulty)
                itemList.get(i).selected = true;
        }
        itemIcon.recycle();
    }


    /**
     * The tapped view's grandparent is the row. Its first child holds the title TextView at
     * position 1, and that text must equal one of the entries to give a valid index. The preview
     * starts the game with the current difficulty and the preview flag set.
     */
    public void extendedPreview(View v) {
        ViewGroup vwParentRow = (ViewGroup)v.getParent().getParent();
        ViewGroup vwFirstChild = (ViewGroup) vwParentRow.getChildAt(0);
        TextView child = (TextView)vwFirstChild.getChildAt(1);
        int selected_index = -1;
        String[] entries;
        if(which_list == GAME_LIST_ID) entries = getResources().getStringArray(R.array.select_game_entries);
        else entries = getResources().getStringArray(R.array.difficulty_entries);
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            if(entry.equals(child.getText())) selected_index = i;
        }
        int gameValue = itemValues[selected_index];
        // The value 9 is replaced by a random entry that is neither the first nor the last. For
        // example, with 12 values, nextInt(10) gives 0 to 9, and adding 1 gives indices 1 to 10.
        if (gameValue == 9) {
            Random r = new Random();
            // pick a concrete game, skipping the first and last entries
            gameValue = r.nextInt(itemValues.length-2) + 1;
            gameValue = itemValues[gameValue];
        }


        Intent i = AlarmInstance.getGameIntent(gameValue, getApplicationContext());
        i.putExtra("difficulty", selectedDifficulty);

        i.putExtra("label", getResources().getString(R.string.task_preview));
        i.putExtra("preview", true);
        startActivity(i);
    }

    /**
     * Stores the flag under the same "shared_app" key that didUserShareApp reads, so later
     * inventory queries mark sharing rows as shared. It then marks every row and product entry as
     * shared and opens the sharing intent. The adapter's product list must be non-null, which
     * holds for the game list.
     */
    public void shareApp(View v) {
        System.out.println("Sharing success!");
        final SharedPreferences shared_app_prefs = getApplicationContext().getSharedPreferences("shared_app", 0);
        shared_app_prefs.edit().putBoolean("shared_app", true).apply();
        for (int i = 0; i < adapter.getCount(); i++) {
            Item item = adapter.getItem(i);
            if (item != null) item.shared = true;
            if(((ItemListArrayAdapter) adapter).productItemList.get(i) != null)
                ((ItemListArrayAdapter) adapter).productItemList.get(i).shared = true;
        }
        adapter.notifyDataSetChanged();

        // Open Facebook intent
        Intent facebook_intent = AboutView.getOpenFacebookIntent(getApplicationContext());
        startActivity(facebook_intent);
    }

    /**
     * Here the tapped view's direct parent is the row, one level less deep than in
     * extendedPreview. The game list previews the tapped game at the selected difficulty. The
     * difficulty list previews selectedGame at the tapped difficulty, reading game values from
     * resources because itemValues holds difficulty values there.
     */
    public void myClickHandler(View v) {
        ViewGroup vwParentRow = (ViewGroup)v.getParent();
        TextView child = (TextView)vwParentRow.getChildAt(1);
        String[] entries;
        int selected_index = -1;
        if(which_list == GAME_LIST_ID) entries = getResources().getStringArray(R.array.select_game_entries);
        else entries = getResources().getStringArray(R.array.difficulty_entries);
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            if(entry.equals(child.getText())) selected_index = i;
        }
        Intent i;
        if(which_list == GAME_LIST_ID){
            int gameValue = itemValues[selected_index];
            if (gameValue == 9) {
                Random r = new Random();
                // pick a concrete game, skipping the first and last entries
                gameValue = r.nextInt(itemValues.length-2) + 1;
                gameValue = itemValues[gameValue];
            }

            i = AlarmInstance.getGameIntent(gameValue, getApplicationContext());
            // if this is fired from game list we have to pass the other selected difficulty
            i.putExtra("difficulty", selectedDifficulty);
        }
        else {
            int[] gameItemValues = getResources().getIntArray(R.array.select_game_values);
            int gameValue = selectedGame;
            if (gameValue == 9) {
                Random r = new Random();
                // pick a concrete game, skipping the first and last entries
                gameValue = r.nextInt(gameItemValues.length-2) + 1;
                // Same random pick as above, but over the game values, because this branch runs
                // while the difficulty list is shown.
                gameValue = gameItemValues[gameValue];
            }
            i = AlarmInstance.getGameIntent(gameValue, getApplicationContext());
            i.putExtra("difficulty", selected_index);
        }
        i.putExtra("label", getResources().getString(R.string.task_preview));
        i.putExtra("preview", true);
        // Stored so the permission callback can start exactly this intent.
        mIntentToStart = i;

        // On API 23 and later, a game row with value 10 first requests the CAMERA runtime
        // permission with request code 0. Older versions grant permissions at install time, so the
        // intent starts directly.
        if(which_list == GAME_LIST_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && itemValues[selected_index] == 10) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        } else {
            startActivity(i);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        System.out.println("onRequestPermissionsResult");
        // Code 0 matches the request in myClickHandler. Granting starts the stored intent, and
        // denying shows a dialog whose OK does nothing. An empty result does neither.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(mIntentToStart);

                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {


                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(ItemListActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
                    builder.setTitle(getString(R.string.permission_denied_camera_title))
                            .setMessage(
                                    getString(R.string.permission_denied_camera))
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Do nothing.
                                        }
                                    });
                    builder.show();
                }
                return;
            }
        }
    }

    /**
     * Finds the tapped row's index from its title and launches the purchase for that row's SKU. It
     * passes the index as the request code, which onActivityResult later forwards to the helper,
     * and uses an empty payload.
     */
    public void buyHandler(View v) {
        ViewGroup vwParentRow = (ViewGroup)v.getParent();
        TextView child = (TextView)vwParentRow.getChildAt(1);
        String[] entries;
        int selected_index = -1;
        if(which_list == GAME_LIST_ID) entries = getResources().getStringArray(R.array.select_game_entries);
        else entries = getResources().getStringArray(R.array.difficulty_entries);
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            if(entry.equals(child.getText())) selected_index = i;
        }
        mHelper.launchPurchaseFlow(this, mSkuArray[selected_index], selected_index,
                mPurchaseFinishedListener, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled here and not in createDialog, because the dropdown listener uses it until the
        // activity ends.
        mDifficultyImages.recycle();
        if (mHelper != null) mHelper.dispose();
        // Nulling the helper makes any callback arriving after destruction return early.
        mHelper = null;
    }

    /**
     * Swaps the characters at indices 0 and 1, so "abcd" becomes "bacd", and applying it twice
     * restores the input. The input needs at least two characters or the array access throws.
     */
    public static String computePublicKey(String in) {

        // swapping of two chars in string
        char [] c=in.toCharArray();
        char temp=c[0];
        c[0]=c[1];
        c[1]=temp;
        String changed=new String(c);
        return changed;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // Rebuilds productItemList in SKU order. "null" gives a null entry, "facebook" gives a
        // sharing entry whose shared flag comes from preferences, and other SKUs get empty
        // placeholders on failure or store details and ownership on success. It finishes by hiding
        // the loading panel and calling setupAdapter.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            mSkuArray = getResources().getStringArray(R.array.select_game_sku);
            // Returns before touching the UI if the helper was disposed or cleared while the query
            // ran.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d("In-app Query Failure: " + result);
                Toast.makeText(ItemListActivity.this, getResources().getString(R.string.toast_problem_IAB), Toast.LENGTH_LONG).show();
                noConnection = true;
            }
            productItemList = new ArrayList<>();
            for (String aMSkuArray : mSkuArray) {
                if (aMSkuArray.equals("null")) {
                    productItemList.add(null);
                } else if (aMSkuArray.equals("facebook")) {
                    productItemList.add(new ProductListActivity.ProductItem("sharingRequired",
                            "sharingRequired",
                            "sharingRequired",
                            "sharingRequired", false));
                    productItemList.get(productItemList.size() - 1).sharingRequired = true;
                    productItemList.get(productItemList.size()- 1).shared = didUserShareApp(getApplicationContext());
                }
                else if (result.isFailure()) {
                    productItemList.add(new ProductListActivity.ProductItem("", "", "", "", false));
                } else {
                    // The inventory must hold details for every billing SKU in mSkuArray, since
                    // the query asked for the whole array.
                    String title = inventory.getSkuDetails(aMSkuArray).getTitle();
                    String description = inventory.getSkuDetails(aMSkuArray).getDescription();
                    String price = inventory.getSkuDetails(aMSkuArray).getPrice();
                    boolean purchased = inventory.hasPurchase(aMSkuArray);
                    productItemList.add(new ProductListActivity.ProductItem(aMSkuArray, title, description, price, purchased));
                }
            }
            // Check for ad free
            if (!result.isFailure() && inventory.hasPurchase(SKU_PREMIUM)) {
                for (int i = 0; i < productItemList.size(); i++) {
                    if(productItemList != null && productItemList.get(i) != null) {
                        productItemList.get(i).purchased = true;
                        productItemList.get(i).shared = true;
                    }
                }
            }
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            // setup adapter + purchasable items
            setupAdapter();
        }
    };

    /**
     * Called when the user has finished a purchase.
     * Check what was purchased.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On failure it logs and, for response -1008, shows a specific toast, then returns. On
        // success it finds the first SKU equal to the purchased one and marks both the product
        // entry and the Item at that index purchased. This relies on SKU order matching row order.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            mSkuArray = getResources().getStringArray(R.array.select_game_sku);
            if (mHelper == null) return;
            if (result.isFailure()) {
                Log.d("Error purchasing: " + result);
                if (result.getResponse() == -1008) {
                    Log.d("This can occur when an error is encountered in the order process, such as an invalid credit card, or when you cancel a user's order before it is charged.");
                    Toast.makeText(ItemListActivity.this, getResources().getString(R.string.toast_problem_IAB_1008), Toast.LENGTH_LONG).show();
                }
                return;
            }
            System.out.println("purchased " + purchase.getSku());
            for(int i = 0; i < mSkuArray.length; i++) {
                String aMSkuArray = mSkuArray[i];
                if (!aMSkuArray.equals("null")) {
                    if (purchase.getSku().equals(aMSkuArray)) {
                        Toast.makeText(ItemListActivity.this, getResources().getString(R.string.toast_success_game), Toast.LENGTH_LONG).show();
                        ((ItemListArrayAdapter) adapter).productItemList.get(i).purchased = true;

                        Item item = adapter.getItem(i);
                        if (item != null) {
                            item.purchased = true;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        Log.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Both the SDK callback manager and the billing helper receive every result; the helper
        // returns true only for results belonging to its own purchase flow.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Reads the flag that shareApp writes in the private "shared_app" preferences and defaults to
     * false until sharing has happened.
     */
    public static boolean didUserShareApp(Context context) {
        SharedPreferences shared_app_prefs = context.getSharedPreferences("shared_app", 0);
        return shared_app_prefs.getBoolean("shared_app", false);
    }


    /**
     * Simple data structure for an item in the list.
     */
    public static class Item {

        /**
         * Bundle keys read by the Bundle constructor below.
         */
        private static final String KEY_TITLE = "title";
        private static final String KEY_ICON_VALUE = "iconValue";

        private String title;
        private int iconResourceId;
        /**
         * selected highlights the chosen row, expanded opens a locked row's buy/preview area, and
         * the remaining four flags decide whether a row is locked.
         */
        public boolean selected;
        public boolean forSale;
        public boolean expanded;
        public boolean purchased;
        public boolean sharingRequired;
        public boolean shared;

        /**
         * Creates an unlocked, unselected, collapsed row; the click listener and billing callbacks
         * set the flags later.
         */
        public Item(String title, int iconResourceId) {
            this.title = title;
            this.iconResourceId = iconResourceId;
            // set standard to false
            this.selected = false;
            this.forSale = false;
            this.expanded = false;
            this.purchased = false;
            this.sharingRequired = false;
            this.shared = false;

        }

        /**
         * Missing keys give a null title and icon id 0, and all flags start false, just as in the
         * other constructor.
         */
        public Item(Bundle bundle) {
            this.title = bundle.getString(KEY_TITLE, null);
            this.iconResourceId = bundle.getInt(KEY_ICON_VALUE);
            // set standard to false
            this.selected = false;
            this.forSale = false;
            this.expanded = false;
            this.purchased = false;
            this.sharingRequired = false;
            this.shared = false;
        }

        public String getTitle() {
            return title;
        }

        public int getIconResourceId() {
            return iconResourceId;
        }

    }
}
