/*
 * Drives PurchaseDialog and MyBagDialog under Robolectric against a signed-in session, and checks
 * what the store screens show and do. Every activity is built through open, which records its
 * controller so that tearDown can end it. store also waits until loading is over, so assertions
 * never read a half-loaded screen. Views are found by resource name through ResHelper. The replies
 * are steered with WiGameService switches, the user's balances and events posted to
 * EventDispatcher, and each test awaits the asynchronous result before it asserts.
 */
package com.wiyun.game;

import static com.wiyun.game.WiGameTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbedor.PandaTravel.R;
import com.wiyun.game.events.EventDispatcher;
import com.wiyun.game.events.GameEvent;
import com.wiyun.game.model.nearby.StoreItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WiGameService;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogTest {
    private Application app;
    /**
     * Controllers of every activity opened by open, kept so tearDown can end each one; a test that
     * ends one itself removes it here so it is not torn down twice.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        app = WiGameTest.signIn();
    }

    @After
    public void tearDown() {
        // Runs each opened activity down its lifecycle in order, so none stays alive into the next
        // test.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist when this
        // returns.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
    }

    /** The store for one item, or for all with a null alias, once it has loaded or closed. */
    private ActivityController<PurchaseDialog> store(Intent intent) {
        ActivityController<PurchaseDialog> c = open(PurchaseDialog.class, intent);
        PurchaseDialog d = c.get();
        // Done when the progress panel leaves VISIBLE or the dialog is closing; an unknown alias
        // closes the dialog while it loads, so waiting on the panel alone would not be met.
        await(() -> d.isFinishing() || view(d, "wy_ll_progress_panel").getVisibility() != View.VISIBLE ? true : null);
        return c;
    }

    private ActivityController<PurchaseDialog> store(String alias) {
        return store(new Intent(app, PurchaseDialog.class).putExtra("alias", alias));
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Activity a, String id) {
        // The id is resolved by its resource name; the unchecked cast lets callers assign the
        // result straight to the view type they expect.
        return (V) a.findViewById(ResHelper.getId(id));
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void click(Activity a, String id) {
        view(a, id).performClick();
        // An await whose condition holds at once, so the effects of the click get their turn
        // before the caller reads the views.
        await(() -> true);
    }

    private static void post(int type, Object data) {
        // Builds an event of the given type carrying data and posts it to the shared dispatcher,
        // where the open PurchaseDialog picks it up; with type 90 and a list, the tests expect the
        // dialog to replace its items.
        GameEvent e = new GameEvent(type, 0);
        e.data = data;
        EventDispatcher.getInstance().post(e);
    }

    private static String toast(String text) {
        // Waits until the latest toast reads exactly text, for toasts shown after an asynchronous
        // step rather than during the call.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    @Test
    public void browsesOneItemOrTheWholeStore() {
        // init_count sets the starting count: 3 items at 20 coins each give the 60-coin total.
        PurchaseDialog one = store(new Intent(app, PurchaseDialog.class).putExtra("alias", "a1").putExtra("init_count", 3)).get();
        assertEquals("Bamboo pack", text(one, "wy_tv_item_name"));
        assertEquals("Count: 3", text(one, "wy_tv_item_count"));
        assertEquals("Total: 60 coins", text(one, "wy_tv_total_price"));
        // In single-item mode the grid stays INVISIBLE and the item's own icon view is used, which
        // fills once its download arrives.
        assertEquals(View.INVISIBLE, view(one, "wy_gv_items").getVisibility());
        ImageView icon = view(one, "wy_iv_single_item");
        await(() -> icon.getDrawable());

        PurchaseDialog all = store((String) null).get();
        GridView grid = view(all, "wy_gv_items");
        // The whole store lists three items and selects the first, showing its name, its price and
        // a count of 1 (a 20-coin total) beside the user's 500 coins and 120 honor.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Bamboo pack", text(all, "wy_tv_item_name"));
        assertEquals("Ten bamboo shoots for the road", text(all, "wy_tv_item_desc"));
        assertEquals("20 coins", text(all, "wy_tv_price"));
        assertEquals("Total: 20 coins", text(all, "wy_tv_total_price"));
        assertEquals("Count: 1", text(all, "wy_tv_item_count"));
        assertEquals("500", text(all, "wy_tv_my_coins"));
        assertEquals("120", text(all, "wy_tv_my_honor"));
        // the icons are drawn into the cache as their downloads arrive
        await(() -> all.bitmapCache.size() == 3 ? true : null);

        // Position 1 is the honor-priced item, and its count buttons are hidden.
        grid.performItemClick(null, 1, 1);
        assertEquals("Golden cart", text(all, "wy_tv_item_name"));
        assertEquals("30 honor", text(all, "wy_tv_price"));
        assertEquals(View.GONE, view(all, "wy_ll_count_buttons").getVisibility());

        // An empty item list posted to the open store closes it with a toast.
        post(90, new ArrayList());
        await(() -> all.isFinishing() ? true : null);
        assertEquals("There are no items to buy.", ShadowToast.getTextOfLatestToast());

        // An unknown alias closes the dialog while it loads; its toast is awaited rather than read
        // at once.
        assertTrue(store("zz").get().isFinishing());
        toast("No such item: zz");
    }

    @Test
    public void countFollowsButtonsAndSeekBar() throws Exception {
        ActivityController<PurchaseDialog> c = store("a1");
        PurchaseDialog d = c.get();
        // Each press steps the count by one: 1 becomes 2, and the total becomes 2 × 20 = 40 coins.
        click(d, "wy_ib_increase");
        assertEquals("Count: 2", text(d, "wy_tv_item_count"));
        assertEquals("Total: 40 coins", text(d, "wy_tv_total_price"));
        // Three decreases from 2 give 1, then 0, then 0 again: the count stops at zero.
        click(d, "wy_ib_decrease");
        click(d, "wy_ib_decrease");
        click(d, "wy_ib_decrease");
        assertEquals("Count: 0", text(d, "wy_tv_item_count"));
        SeekBar bar = view(d, "wy_sb_item_count");
        assertEquals(100, bar.getMax());
        // Calls the listener directly as a user drag would (fromUser true); progress 7 gives 7 ×
        // 20 = 140 coins.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 7, true);
        assertEquals("Total: 140 coins", text(d, "wy_tv_total_price"));
        // short of coins: the dialog's "Adjust count" only closes it
        WiGame.getCurrentUser().setCoins(50);
        // With 50 coins against a 140-coin total, buy raises an alert instead of purchasing.
        click(d, "wy_b_buy");
        AlertDialog shortfall = ShadowAlertDialog.getLatestAlertDialog();
        shortfall.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> true);
        assertFalse(shortfall.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Ended here and dropped from started so tearDown does not destroy it a second time.
        c.pause().stop().destroy();
        started.remove(c);

        d = store("a2").get();
        // a2 is priced only in honor, so its total is shown in honor.
        assertEquals("Total: 30 honor", text(d, "wy_tv_total_price"));
        // the service's store has no free item
        post(90, Arrays.asList(new StoreItem(new JSONObject().put("alias", "f1").put("name", "Gift"))));
        // A copy the lambdas below can capture, since d is reassigned above.
        PurchaseDialog free = d;
        await(() -> "Gift".equals(text(free, "wy_tv_item_name")) ? true : null);
        // An item with neither price shows Free, an empty total and no currency icon.
        assertEquals("Free", text(d, "wy_tv_price"));
        assertEquals("", text(d, "wy_tv_total_price"));
        assertEquals(View.GONE, view(d, "wy_iv_currency").getVisibility());
        // an item with both prices is paid in honor, so its total shows in honor
        post(90, Arrays.asList(new StoreItem(new JSONObject().put("alias", "b1").put("name", "Both").put("coins", 20).put("honor", 30))));
        await(() -> "Both".equals(text(free, "wy_tv_item_name")) ? true : null);
        assertEquals("Total: 30 honor", text(d, "wy_tv_total_price"));
    }

    @Test
    public void buyChecksBalanceThenAsksTheService() {
        ActivityController<PurchaseDialog> c = store((String) null);
        PurchaseDialog d = c.get();
        GridView grid = view(d, "wy_gv_items");
        // The store opens at count 1 on the first item; one decrease makes it 0, and buy refuses
        // with a toast.
        click(d, "wy_ib_decrease");
        click(d, "wy_b_buy");
        assertEquals("Choose a count above zero.", ShadowToast.getTextOfLatestToast());

        // Item 1 costs 30 honor against the 10 set here; that buy is refused on balance rather
        // than for a zero count, so selecting an item resets the count.
        WiGame.getCurrentUser().setHonor(10);
        WiGame.getCurrentUser().setCoins(50);
        grid.performItemClick(null, 1, 1);
        click(d, "wy_b_buy");
        assertEquals("You do not have enough honor.", ShadowToast.getTextOfLatestToast());

        // Item 2 is also beyond the balance, and this time buy raises an alert whose positive
        // button opens a page at path /recharge.
        grid.performItemClick(null, 2, 2);
        click(d, "wy_b_buy");
        AlertDialog recharge = ShadowAlertDialog.getLatestAlertDialog();
        recharge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent page = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("/recharge", page.getData().getPath());
        // Pausing and resuming makes the dialog fetch the balance again, bringing back the
        // service's 500 coins and 120 honor.
        c.pause().resume();
        await(() -> "500".equals(text(d, "wy_tv_my_coins")) ? true : null);
        assertEquals("120", text(d, "wy_tv_my_honor"));

        grid.performItemClick(null, 0, 0);
        // Clicked without the trailing await, so the locked button can be seen while the request
        // is still out.
        view(d, "wy_b_buy").performClick();
        assertFalse(view(d, "wy_b_buy").isEnabled()); // locked while the purchase is out
        // The service starts out unpaid, so this purchase is refused; the dialog then hides its
        // panel and unlocks buy.
        toast("Payment required: the purchase was not paid");
        assertEquals(View.INVISIBLE, view(d, "wy_ll_progress_panel").getVisibility());
        assertTrue(view(d, "wy_b_buy").isEnabled());

        // Once paid, the purchase of a1 is recorded, 500 - 20 = 480 coins remain with honor
        // unchanged, and DLCDownloader starts with dlc id d1 and alias a1.
        WiGameService.setPaid(true);
        click(d, "wy_b_buy");
        await(() -> d.isFinishing() ? true : null);
        assertEquals("a1", FileUtils.getPurchases().get(0).getAlias());
        assertEquals(480, WiGame.getCurrentUser().getCoins());
        assertEquals(120, WiGame.getCurrentUser().getHonor());
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(DLCDownloader.class.getName(), download.getComponent().getClassName());
        assertArrayEquals(new String[]{"d1"}, download.getStringArrayExtra("dlc_ids"));
        assertArrayEquals(new String[]{"a1"}, download.getStringArrayExtra("alias_array"));
    }

    @Test
    public void bagOpensItsItemsInTheStoreAndTheStoreReturns() throws Exception {
        // Records one consumable and one non-consumable purchase for the bag to list.
        FileUtils.recordPurchases(Arrays.asList(
                new StoreItem(new JSONObject().put("alias", "a1").put("name", "Bamboo pack").put("consumable", true)),
                new StoreItem(new JSONObject().put("alias", "a2").put("name", "Golden cart"))));
        // Without show_non_consumable the bag lists only the consumable item, by name.
        ListView consumables = open(MyBagDialog.class, new Intent(app, MyBagDialog.class)).get().getListView();
        assertEquals(1, consumables.getAdapter().getCount());
        assertEquals("Bamboo pack", consumables.getAdapter().getItem(0));

        MyBagDialog bag = open(MyBagDialog.class, new Intent(app, MyBagDialog.class).putExtra("show_non_consumable", true)).get();
        assertEquals(2, bag.getListView().getAdapter().getCount());
        // Tapping an item closes the bag and starts the store on that item's alias.
        shadowOf(bag.getListView()).performItemClick(1);
        assertTrue(bag.isFinishing());
        Intent item = shadowOf(app).getNextStartedActivity();
        assertEquals("a2", item.getStringExtra("alias"));

        // The intent the bag started is opened for real, so the store's back button can be checked
        // to return to the same bag view with show_non_consumable still set.
        PurchaseDialog d = store(item).get();
        assertEquals("Golden cart", text(d, "wy_tv_item_name"));
        click(d, "wy_b_back");
        assertTrue(d.isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MyBagDialog.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("show_non_consumable", false));
    }
}
