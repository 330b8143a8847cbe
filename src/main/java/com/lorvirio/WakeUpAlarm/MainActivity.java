/*
 * Hosts the app's main screen: a navigation drawer, one content container whose fragment is
 * swapped between alarms, timer, stopwatch and settings, and an optional native ad. On creation it
 * starts billing setup, builds the drawer list, installs the alarms fragment and then honours any
 * fragment id in the launch intent. The billing inventory callback later decides whether the ad is
 * shown. Content fragments are tagged FRAGMENT_TAG, and the gesture and touch handlers use that
 * tag to reach the alarms fragment. Pause and resume flip a shared preference flag and tell the
 * stopwatch service and in-use notifications whether the app is in the foreground.
 */
package com.lorvirio.WakeUpAlarm;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;

import com.lorvirio.WakeUpAlarm.alarms.AdManager;
import com.lorvirio.WakeUpAlarm.analytics.WakeUpApplication;
import com.lorvirio.WakeUpAlarm.colorpicker.ColorPickerPreference;
import com.lorvirio.WakeUpAlarm.dialogs.DaysDialogFragment;
import com.lorvirio.WakeUpAlarm.dialogs.LabelDialogFragment;
import com.lorvirio.WakeUpAlarm.dialogs.ProductListActivity;
import com.lorvirio.WakeUpAlarm.fragments.AlarmsFragment;
import com.lorvirio.WakeUpAlarm.fragments.SettingsFragment;
import com.lorvirio.WakeUpAlarm.fragments.StopwatchFragment;
import com.lorvirio.WakeUpAlarm.fragments.TimerFragment;
import com.lorvirio.WakeUpAlarm.inappbilling.IabHelper;
import com.lorvirio.WakeUpAlarm.inappbilling.IabResult;
import com.lorvirio.WakeUpAlarm.inappbilling.Inventory;
import com.lorvirio.WakeUpAlarm.provider.Alarm;
import com.lorvirio.WakeUpAlarm.stopwatch.StopwatchService;
import com.lorvirio.WakeUpAlarm.timer.TimerObj;
import com.lorvirio.WakeUpAlarm.widget.NavigationListAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.Tracker;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the screen itself, this receives the time picker, label and repeat-days dialog results
 * and passes each one to the fragment named by the tag the dialog reports.
 */
public class MainActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, LabelDialogFragment.AlarmLabelDialogHandler, LabelDialogFragment.TimerLabelDialogHandler, DaysDialogFragment.AlarmRepeatDaysDialogHandler{
    /**
     * Intent extra key whose value is one of the *_FRAG_ID constants. It is read in onCreate and
     * onNewIntent, where -1 means the extra is absent and nothing is switched.
     */
    public static final String SELECT_FRAGMENT_INTENT_EXTRA = "app.select.fragment";
    public static final String SELECT_TAB_INTENT_EXTRA = "wakeupalarm.select.tab";

    public static final int ALARM_TAB_INDEX = 0;
    public static final int TIMER_TAB_INDEX = 2;
    /**
     * Ids 0, 1 and 2 map to the alarms, timer and stopwatch fragments in onCreate and onNewIntent.
     */
    public static final int ALARM_FRAG_ID = 0;
    public static final int TIMER_FRAG_ID = 1;
    public static final int STOPW_FRAG_ID = 2;

    /**
     * Request codes for runtime permission requests. onRequestPermissionsResult handles only
     * PERMISSIONS_REQUEST_MULTIPLE.
     */
    public static final int PERMISSIONS_REQUEST_ACCESS_CAMERA = 0;
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE= 2;
    public static final int PERMISSIONS_REQUEST_MULTIPLE= 3;

    /**
     * Every content fragment is committed under this tag, so lookups by FRAGMENT_TAG find
     * whichever screen is current.
     */
    private static final String FRAGMENT_TAG = "fragTag";

    public DrawerLayout mDrawerLayout;
    /**
     * Primary colour from the colour preference. changeToCustomColor reloads it before tinting the
     * toolbar and status bar.
     */
    public int mCustomColor;
    public Tracker mTracker;
    /**
     * Fragment class chosen by changeFragment or by an intent extra, and instantiated by
     * newClassInstanceToFragment.
     */
    private Class mNextClass;
    /**
     * Stays false, so no ad is shown, until an inventory query succeeds and finds neither the
     * ad-free nor the premium purchase.
     */
    private boolean mShowAd = false;
    /**
     * Ad view added by showNativeAd. Its resume, pause and destroy calls follow the activity
     * lifecycle and are skipped while it is null.
     */
    private NativeExpressAdView mAdView;
    /**
     * Null when no store package is installed or billing setup failed. The inventory listener
     * checks it before doing anything.
     */
    private IabHelper   mHelper;

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A callback that arrives after mHelper was cleared is ignored.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                Log.d("In-app Query Failure: " + result);
            }
            else {
                Log.d("In-app Query Success: " + result);
                // Either purchase removes ads. For example, a user who owns only premium gets
                // mShowAd false and the ad frame is hidden.
                mShowAd = !(inventory.hasPurchase(ProductListActivity.SKU_AD_FREE) || inventory.hasPurchase(ProductListActivity.SKU_PREMIUM));
                Log.d("User is " + (mShowAd ? "NOT Ad Free" : "Ad Free"));
                // Runs only after a successful query. A failed query leaves the ad frame as the
                // layout declared it.
                showNativeAd();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it and not the launch intent.
        setIntent(intent);

        // -1 means the intent carries no fragment request, and the current screen is kept.
        int fragId = intent.getIntExtra(SELECT_FRAGMENT_INTENT_EXTRA, -1);
        if(fragId!=-1){
            System.out.println("New intent");
            switch (fragId)
            {
                case ALARM_FRAG_ID : mNextClass = AlarmsFragment.class; break;
                case TIMER_FRAG_ID : mNextClass = TimerFragment.class; break;
                case STOPW_FRAG_ID : mNextClass = StopwatchFragment.class; break;
            }
            newClassInstanceToFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Billing setup is asynchronous, so the ad decision arrives later through
        // mGotInventoryListener.
        setupAdConnection();

        mCustomColor = ColorPickerPreference.getPrimaryBackground(MainActivity.this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mNextClass=null;

        WakeUpApplication application = (WakeUpApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // The toggle links the toolbar's drawer button to mDrawerLayout. Its onDrawerClosed
        // override does nothing.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override public void onDrawerClosed(View drawerView) {
            }
        };

        mDrawerLayout.addDrawerListener(toggle);
        // Makes the toolbar indicator match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.nav_menu_items);    // setup menu items list view
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            String[] titles = getResources().getStringArray(R.array.nav_menu_titles);
            // Icons are matched to titles by index, and getResourceId returns -1 for a missing
            // entry. The array is recycled once the items are built.
            TypedArray icons = getResources().obtainTypedArray(R.array.nav_menu_icons);
            List<NavigationListAdapter.NavigationItem> items = new ArrayList<>();

            for (int i = 0; i < titles.length; i++)
                items.add(new NavigationListAdapter.NavigationItem(icons.getResourceId(i, -1), titles[i]));

            recyclerView.setAdapter(new NavigationListAdapter(MainActivity.this, items));
            icons.recycle();

            // The loading panel is hidden once the menu exists. showNativeAd shows it again while
            // an ad loads.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }

        //Detect horizontal drag gestures to move the triangle on the alarms screen
        gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so its negation follows the
                // finger. A 10 px drag to the right gives distanceX -10, and the triangle moves
                // +10.
                Fragment f = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                if(f!=null && f instanceof AlarmsFragment) {
                    AlarmsFragment alarmFrag = (AlarmsFragment)f;
                    alarmFrag.moveTriangleTop(-distanceX);
                }

                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });

        // The alarms screen is always installed first. An intent extra processed below may then
        // replace it.
        startDefaultFragment();

        Intent intent = getIntent();

        if(intent!=null) {
            int fragId = intent.getIntExtra(SELECT_FRAGMENT_INTENT_EXTRA, -1);
            if (fragId != -1) {
                Log.i("New fragment in onCreate");
                switch (fragId) {
                    case ALARM_FRAG_ID:
                        mNextClass = AlarmsFragment.class;
                        break;
                    case TIMER_FRAG_ID:
                        mNextClass = TimerFragment.class;
                        break;
                    case STOPW_FRAG_ID:
                        mNextClass = StopwatchFragment.class;
                        break;
                }
                newClassInstanceToFragment();
            }
        }

        // Runs after the content is set up because it looks up the toolbar view.
        changeToCustomColor();

        // Runs on every creation from API 23. The system shows no prompt for permissions that are
        // already granted, and the answers arrive in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Multiple permissions requests asked only once to user
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE"}, MainActivity.PERMISSIONS_REQUEST_MULTIPLE);
        }

    }

    /**
     * Shows or hides the ad frame according to mShowAd. When the ad is shown, the loading panel
     * stays visible until the ad reports load or failure.
     */
    private void showNativeAd(){
        if(mShowAd){
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ad_frame);
            frameLayout.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams adParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // A prepared ad from AdManager is used when one exists. Otherwise a new 280x250 ad is
            // built and a request is started here.
            mAdView = AdManager.getNativeAd();

            if(mAdView!=null) {
                frameLayout.addView(mAdView, adParams);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        super.onAdFailedToLoad(errorCode);
                    }
                });
            }
            else {
                System.out.println("Native ad is null");

                mAdView = new NativeExpressAdView(getApplicationContext());
                mAdView.setAdUnitId(AdManager.adUnit);
                // AdSize takes width and height in dp.
                mAdView.setAdSize(new AdSize(280, 250));
                // Devices registered as test devices receive test ads instead of live ones.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice(getResources().getString(R.string.md5_hash_id_huawei_G620S))
                        .addTestDevice(getResources().getString(R.string.md5_hash_id_one_plus_one))
                        .addTestDevice(getResources().getString(R.string.md5_hash_id_samsung_SII))
                        .build();
                mAdView.loadAd(adRequest);
                // Load and failure both hide the loading panel, so the panel does not stay visible
                // when no ad arrives.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        super.onAdFailedToLoad(errorCode);
                    }
                });
                frameLayout.addView(mAdView, adParams);
            }

        }
        else{
            // Ad-free users never see the ad container.
            findViewById(R.id.ad_frame).setVisibility(View.GONE);
        }
    }

    /**
     * Billing is set up only when one of two store package names is installed. On setup success
     * the purchase inventory is queried, which drives the ad decision.
     */
    private void setupAdConnection(){
        if(isPackageInstalled("com.google.market") || isPackageInstalled("com.android.vending"))
        {
            String base64EncodedPublicKey = ProductListActivity.computePublicKey(ProductListActivity.PublicKey);
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d("Problem setting up In-app Billing: " + result);
                        // Clearing the helper makes any later inventory callback return at once.
                        mHelper = null;
                    }
                    else {
                        Log.d("Success setting up In-app Billing: " + result);
                        // Results go to mGotInventoryListener, which sets mShowAd and calls
                        // showNativeAd.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                }
            });
        }
        else{
            Log.d("Problem setting up In-app Billing. Noo Google Play store installed");

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, so a normal return means
     * the package is installed.
     */
    public final boolean isPackageInstalled(String packageName) {
        boolean found = true;
        try {
            PackageManager pm = getApplication().getPackageManager();
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Positions follow the drawer list order. Position 0 and any unknown position reset to the
     * alarms screen, and position 4 opens the product list activity without changing the fragment.
     */
    public void changeFragment(int position){
        switch (position)
        {
            case 0 : startDefaultFragment(); return;
            case 1 : mNextClass = TimerFragment.class; break;
            case 2 : mNextClass = StopwatchFragment.class; break;
            case 3 : mNextClass = SettingsFragment.class; break;
            case 4 : startActivity(new Intent(this, ProductListActivity.class)); return;
            default: startDefaultFragment(); return;
        }

        newClassInstanceToFragment();
    }

    /**
     * The status bar gets each RGB channel of the custom colour scaled to 80% and truncated. For
     * example, (200, 100, 51) becomes (160, 80, 40).
     */
    public void changeToCustomColor(){
        mCustomColor = ColorPickerPreference.getPrimaryBackground(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int r = (int) (Color.red(mCustomColor) * 0.8);
            int g = (int) (Color.green(mCustomColor) * 0.8);
            int b = (int) (Color.blue(mCustomColor) * 0.8);

            int darkerCol = Color.rgb(r, g, b);

            Window window = getWindow();
            // setStatusBarColor has an effect only while the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darkerCol);
        }

        findViewById(R.id.toolbar).setBackgroundColor(mCustomColor);
    }

    /**
     * Recolours the overscroll glow of a RecyclerView by reaching its private members through
     * reflection. Any missing member is caught and only logged, and the default glow stays.
     */
    public void setEdgeGlowColor(RecyclerView navigationMenuView, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> clazz = RecyclerView.class;
                for (String name : new String[] {"ensureTopGlow", "ensureBottomGlow"}) {
                    // The ensure methods create the glow objects, so the fields read below are not
                    // null.
                    Method method = clazz.getDeclaredMethod(name);
                    method.setAccessible(true);
                    method.invoke(navigationMenuView);
                }
                for (String name : new String[] {"mTopGlow", "mBottomGlow"}) {
                    Field field = clazz.getDeclaredField(name);
                    field.setAccessible(true);
                    Object edge = field.get(navigationMenuView);
                    // Each RecyclerView glow field holds a wrapper whose mEdgeEffect field is the
                    // platform EdgeEffect.
                    field = edge.getClass().getDeclaredField("mEdgeEffect");
                    field.setAccessible(true);
                    ((EdgeEffect) field.get(edge)).setColor(color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same approach for list views, whose glow fields hold EdgeEffect instances directly.
     */
    public void setEdgeGlowColor(AbsListView listView, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> clazz = AbsListView.class;
                for (String name : new String[] {"mEdgeGlowTop", "mEdgeGlowBottom"}) {
                    Field field = clazz.getDeclaredField(name);
                    field.setAccessible(true);
                    ((EdgeEffect) field.get(listView)).setColor(color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // The ad is resumed before the activity finishes resuming, and pause and destroy release
        // it before their super calls.
        if(mAdView!=null)
            mAdView.resume();

        super.onResume();

        // While the app is visible, the stopwatch service is told to remove its notification.
        // onPause asks it to show the notification again.
        Intent intent = new Intent(getApplicationContext(), StopwatchService.class);
        intent.setAction("kill_notification");
        startService(intent);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();
        // Other components read notif_app_open to learn whether the activity is in the foreground.
        // onPause sets it back to false.
        editor.putBoolean("notif_app_open", true);
        editor.apply();

        // Limiting the broadcast to this package means only the app's own receivers get the in-use
        // cancel action.
        intent = new Intent();
        intent.setAction("notif_in_use_cancel");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        Intent in = new Intent(getApplicationContext(), StopwatchService.class);
        in.setAction("show_notification");
        startService(in);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notif_app_open", false);
        editor.apply();

        // With the app leaving the foreground, the in-use notifications are posted again.
        Utils.showInUseNotifications(this);

        if(mAdView!=null)
            mAdView.pause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(mAdView!=null)
            mAdView.destroy();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        System.out.println("onRequestPermissionsResult DeskClock");
        switch (requestCode) {
            case PERMISSIONS_REQUEST_MULTIPLE: {
                // permissions[i] pairs with grantResults[i]. If the request is interrupted both
                // arrays are empty and the loop does nothing.
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    switch (permissions[i]) {
                        case "android.permission.READ_PHONE_STATE":
                            if (grantResult == PackageManager.PERMISSION_DENIED) {
                                // Show dialog explaining why the permission is needed
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // A denied phone-state permission only produces an explanatory
                                    // dialog, and the permission is not requested again.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));

                                    alertDialog.setTitle(getString(R.string.permission_denied_phone_title));
                                    alertDialog.setMessage(getString(R.string.permission_denied_phone));
                                    // The OK button only dismisses the dialog.
                                    alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                                    alertDialog.show();
                                }
                            }
                            break;
                        // Camera and storage results need no action here, whether granted or
                        // denied.
                        case "android.permission.CAMERA":
                            break;
                        case "android.permission.READ_EXTERNAL_STORAGE":
                            break;
                    }
                }
          }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On finger lift, any drag of the alarms fragment's triangle is ended.
        if( event.getAction() == MotionEvent.ACTION_UP ) {
            Fragment f = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if(f!=null && f instanceof AlarmsFragment) {
                AlarmsFragment alarmFrag = (AlarmsFragment)f;
                alarmFrag.stopTriangleMovement();
            }
        }
        // Always returns true, marking every touch as consumed by the activity.
        return true;
    }

    /**
     * Created in onCreate. dispatchTouchEvent uses it, so it must exist before the first touch.
     */
    GestureDetector gesture;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the gesture detector and onTouchEvent before normal dispatch, so the
        // triangle drag works even when a child view takes the touch.
        gesture.onTouchEvent(ev);
        onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * This always builds a new alarms fragment, empties the back stack and tags the fragment with
     * FRAGMENT_TAG, the tag that the touch handlers and dialog handlers look up.
     */
    private void startDefaultFragment(){
        // If instantiation throws, fragment stays null and the null is passed to replace below.
        Fragment fragment=null;
        try {
            fragment = (Fragment) AlarmsFragment.class.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getFragmentManager();
        // One pop is queued for each entry counted at the start.
        for(int i=0; i<fragmentManager.getBackStackEntryCount(); i++)
            fragmentManager.popBackStack();

        fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment, FRAGMENT_TAG).commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The action bar takes the menu key before onKeyUp sees it; hand its release to onKeyUp.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP)
            return onKeyUp(event.getKeyCode(), event);
        // Keys other than a menu key release take the normal dispatch path.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isProcessed = false;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            isProcessed = true;
        }
        // Keys other than menu fall back to the default handling.
        if (!isProcessed) isProcessed = super.onKeyUp(keyCode, event);

        return isProcessed;
    }

    /**
     * This replaces the content with a new instance of mNextClass, tagged with FRAGMENT_TAG and
     * without adding to the back stack. The back stack is emptied only for the alarms screen.
     * mNextClass is kept after use.
     */
    private void newClassInstanceToFragment(){
        // Null means nothing was selected, and the current content stays.
        if(mNextClass!=null) {
            Fragment fragment = null;
            try {
                fragment = (Fragment) mNextClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Insert the fragment by replacing any existing fragment
            FragmentManager fragmentManager = getFragmentManager();

            // Only switching to the alarms screen clears the back stack. Other screens keep it.
            if (mNextClass == AlarmsFragment.class) {

                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
                    fragmentManager.popBackStack();

            }

            fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment, FRAGMENT_TAG).commit();
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // The chosen time is only logged here.
        android.util.Log.i("Time", "You picked the following time: "+hourOfDay+"h"+minute);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer!=null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // This looks the fragment up by container id, not by tag.
            final Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_content);
            if(fragment instanceof AlarmsFragment) {
                // closeAllAlarms returns whether any alarm was open. The first back press only
                // closes the open alarms, and a later press leaves the screen.
                boolean isAnyAlarmOpen = ((AlarmsFragment)fragment).closeAllAlarms();
                if (!isAnyAlarmOpen)
                    super.onBackPressed();
            }
            else{
                // From any other screen, back returns to the alarms screen instead of leaving the
                // activity.
                startDefaultFragment();
            }
        }
    }

    @Override
    public void onDialogLabelSet(Alarm alarm, String label, String fragmentTag) {
        // fragmentTag is the tag of the fragment that opened the dialog. If no fragment has that
        // tag, or it is of another type, the label is dropped.
        final Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);
        if(fragment instanceof AlarmsFragment) {
            ((AlarmsFragment)fragment).setLabel(alarm, label);
        }
    }

    @Override
    public void onDialogLabelSet(TimerObj timer, String label, String fragmentTag) {
        // A timer label reaches only a timer fragment registered under fragmentTag. In every other
        // case it is dropped.
        final Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);
        if(fragment instanceof TimerFragment) {
            ((TimerFragment)fragment).setLabel(timer, label);
        }
    }

    @Override
    public void onDialogRepeatDaysSet(Alarm alarm, boolean[] repeatDays, String fragmentTag) {
        // The repeat days go only to an alarms fragment found by fragmentTag. Otherwise they are
        // ignored.
        final Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);
        if(fragment instanceof AlarmsFragment) {
            ((AlarmsFragment)fragment).setRepeatDays(alarm, repeatDays);
        }
    }
}
