/*
 * Drives ItemListActivity under Robolectric through its game and difficulty lists. Each test
 * builds the activity from an intent carrying the list id, the current game and the current
 * difficulty, then waits for the loading panel to hide. It then clicks rows or row buttons and
 * reads back what rows show, which activity was started, or the result intent that OK sets.
 * StoreHost.install() puts in a billing service and returns it for price lookups; a test that
 * skips it runs with no store. Rows are rebuilt from the adapter after every click, so checks see
 * the adapter's current state.
 */
package com.lorvirio.WakeUpAlarm.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.lorvirio.WakeUpAlarm.R;
import com.lorvirio.WakeUpAlarm.StoreHost;
import com.lorvirio.WakeUpAlarm.games.barcode.BarcodeActivity;
import com.lorvirio.WakeUpAlarm.games.math.MathActivity;
import com.lorvirio.WakeUpAlarm.games.maze.MazeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The game and difficulty lists (ItemListActivity). select_game_sku: Math (row 1) and Barcode
 * (row 8) are free, Memory (row 4) is share-to-unlock, Maze (row 6) is for sale.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {
    /**
     * These are list positions, not game codes: the Barcode row at position 8 returns item code
     * 10, as the first test checks, so positions and result codes must not be swapped.
     */
    private static final int MATH = 1, MEMORY = 4, MAZE = 6, BARCODE = 8;

    /**
     * The extras must be on the intent before setup() creates the activity, and
     * StoreHost.noPlayServices() is called before every build.
     */
    private static ItemListActivity open(int list, int game, int difficulty) throws InterruptedException {
        Intent intent = new Intent().putExtra(ItemListActivity.DESIRED_LIST, list)
                .putExtra(ItemListActivity.SELECTED_ITEM_CODE, game)
                .putExtra(ItemListActivity.SELECTED_ITEM_DIFFICULTY_CODE, difficulty);
        StoreHost.noPlayServices();
        final ItemListActivity a = Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
        // Rows are touched only after the loading panel is GONE, which the tests take as the sign
        // that the lists are filled.
        StoreHost.await(() -> a.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        return a;
    }

    /**
     * Passes no convertView, so each call builds a new row from the adapter's present state; a row
     * fetched before a click must be fetched again to see the change.
     */
    private static View row(ItemListActivity a, int position) {
        ListView list = a.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The position is passed as both position and id, and a freshly built row is returned so
     * callers see the state the click left behind.
     */
    private static View click(ItemListActivity a, int position) {
        a.getListView().performItemClick(row(a, position), position, position);
        return row(a, position);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false. A row without a view of
     * that id throws.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Fails the test unless OK set RESULT_OK, then hands back the result intent for the extras
     * checks.
     */
    private static Intent ok(ItemListActivity a) {
        a.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void aFreeGameIsSelectedAndOkReturnsGameAndDifficulty() throws Exception {
        StoreHost.install();
        ItemListActivity a = open(ItemListActivity.GAME_LIST_ID, 1, 2);
        assertTrue(shown(row(a, MATH), R.id.itemSelected));
        View math = row(a, MATH);
        assertEquals("Math", ((TextView) math.findViewById(R.id.itemName)).getText().toString());

        // Opened with game 1 and difficulty 2, Math starts marked; clicking Barcode moves the
        // mark, so OK returns code 10 with the difficulty still 2.
        assertTrue(shown(click(a, BARCODE), R.id.itemSelected));
        assertFalse(shown(row(a, MATH), R.id.itemSelected));
        Intent result = ok(a);
        assertEquals(10, result.getIntExtra(ItemListActivity.RESULT_ITEM_CODE, -1));
        assertEquals(2, result.getIntExtra(ItemListActivity.RESULT_DIFFICULTY_CODE, -1));
    }

    @Test
    public void aGameForSaleExpandsToBuyAndPreviewAndStaysUnselectedUnpaid() throws Exception {
        // The returned service is kept so the price shown can be compared with the one it answers
        // for game_maze.
        StandInBillingService store = StoreHost.install();
        ItemListActivity a = open(ItemListActivity.GAME_LIST_ID, 1, 0);
        View maze = click(a, MAZE);
        assertTrue(shown(maze, R.id.itemBuy) && shown(maze, R.id.itemPrice) && shown(maze, R.id.itemExpanded));
        assertFalse(shown(maze, R.id.itemShare) || shown(maze, R.id.itemSelected));
        assertEquals(StoreHost.price(store, "game_maze"), ((TextView) maze.findViewById(R.id.itemPrice)).getText().toString());

        maze.findViewById(R.id.itemBuy).performClick(); // the stand-in takes no payment
        // No toast follows the buy click, and a rebuilt row still shows Buy, so the game stays
        // locked.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shown(row(a, MAZE), R.id.itemBuy));
        assertFalse(shown(click(a, MAZE), R.id.itemExpanded)); // a second click folds it
        // Maze never became the selection, so OK still returns the starting game code 1.
        assertEquals(1, ok(a).getIntExtra(ItemListActivity.RESULT_ITEM_CODE, -1));
    }

    @Test
    public void withoutTheStoreProductsShowAsUnavailable() throws Exception {
        // Without StoreHost.install() the activity finds no store: it toasts the store problem,
        // and priced rows read not_available with no Buy button. Share-to-unlock and free rows
        // keep working.
        ItemListActivity a = open(ItemListActivity.GAME_LIST_ID, 1, 0);
        assertEquals(a.getString(R.string.toast_problem_IAB_play_store), ShadowToast.getTextOfLatestToast());
        View maze = click(a, MAZE);
        assertEquals(a.getString(R.string.not_available), ((TextView) maze.findViewById(R.id.itemPrice)).getText().toString());
        assertFalse(shown(maze, R.id.itemBuy));
        assertTrue(shown(click(a, MEMORY), R.id.itemShare));
        assertTrue(shown(click(a, BARCODE), R.id.itemSelected));
    }

    @Test
    public void shareOpensFacebookAndUnlocksTheShareToUnlockGames() throws Exception {
        StoreHost.install();
        ItemListActivity a = open(ItemListActivity.GAME_LIST_ID, 1, 0);
        View memory = click(a, MEMORY);
        assertTrue(shown(memory, R.id.itemShare) && shown(memory, R.id.itemExpanded));
        assertFalse(shown(memory, R.id.itemBuy));

        memory.findViewById(R.id.itemShare).performClick();
        // getNextStartedActivity takes the intent off the queue, so each share click needs its own
        // call.
        Intent facebook = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(a.getString(R.string.facebook_page_url), facebook.getDataString());
        // didUserShareApp is static and takes only the context, so the unlock is read back without
        // this activity's list state.
        assertTrue(ItemListActivity.didUserShareApp(a));
        assertTrue(shown(click(a, MEMORY), R.id.itemSelected));
        assertTrue(shown(row(a, 5), R.id.itemPreview)); // Labyrinth, the other share-to-unlock game
        assertEquals(4, ok(a).getIntExtra(ItemListActivity.RESULT_ITEM_CODE, -1));

        // with the Facebook app installed, the page opens in it
        StoreHost.installPackage("com.facebook.katana");
        // The same share button, once the com.facebook.katana package is installed, starts the app
        // URI instead of the page URL.
        row(a, MEMORY).findViewById(R.id.itemShare).performClick();
        assertEquals(a.getString(R.string.facebook_page_app_uri), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void theDifficultyPopupChangesTheDifficulty() throws Exception {
        StoreHost.install();
        ItemListActivity a = open(ItemListActivity.GAME_LIST_ID, 1, 0);
        // The popup is fetched after the click, and its click listener is called directly with
        // item 2, Hard, which becomes difficulty code 2.
        a.findViewById(R.id.difficultyDropDown).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Hard", popup.getMenu().getItem(2).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        assertEquals(2, ok(a).getIntExtra(ItemListActivity.RESULT_DIFFICULTY_CODE, -1));
    }

    @Test
    public void previewStartsTheGameScreenInPreview() throws Exception {
        StoreHost.install();
        ItemListActivity a = open(ItemListActivity.GAME_LIST_ID, 1, 2);
        // The Math preview intent carries the preview flag and the current difficulty, 2 as
        // opened.
        row(a, MATH).findViewById(R.id.itemPreview).performClick();
        Intent math = shadowOf(a).getNextStartedActivity();
        assertEquals(MathActivity.class.getName(), math.getComponent().getClassName());
        assertTrue(math.getBooleanExtra("preview", false));
        assertEquals(2, math.getIntExtra("difficulty", -1));

        // a locked game previews from its expanded row
        click(a, MAZE).findViewById(R.id.itemExtendedPreview).performClick();
        Intent maze = shadowOf(a).getNextStartedActivity();
        assertEquals(MazeActivity.class.getName(), maze.getComponent().getClassName());
        assertTrue(maze.getBooleanExtra("preview", false));
    }

    @Test
    public void previewingTheBarcodeGameAsksForTheCamera() throws Exception {
        StoreHost.install();
        ItemListActivity a = open(ItemListActivity.GAME_LIST_ID, 1, 0);
        // Barcode needs the camera, so its preview first starts the permission request instead of
        // BarcodeActivity.
        row(a, BARCODE).findViewById(R.id.itemPreview).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);

        // A denial starts nothing and shows an explanation dialog; a later grant with the same
        // request code 0 starts BarcodeActivity.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BarcodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDifficultyListReturnsItsChoice() throws Exception {
        // Opened as the difficulty list: position 2 is both the row clicked and the difficulty
        // code returned, and no item code is added to the result.
        ItemListActivity a = open(ItemListActivity.DIFFICULTY_LIST_ID, 1, 0);
        assertEquals(3, a.getListView().getAdapter().getCount());
        assertTrue(shown(click(a, 2), R.id.itemSelected));
        Intent result = ok(a);
        assertEquals(2, result.getIntExtra(ItemListActivity.RESULT_DIFFICULTY_CODE, -1));
        assertFalse(result.hasExtra(ItemListActivity.RESULT_ITEM_CODE));
    }
}
