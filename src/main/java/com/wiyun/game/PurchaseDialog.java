/*
 * Lets the user buy store items with coins or honor, either one item named by an "alias" extra or
 * a grid of every purchasable item. onCreate reads the intent and binds views, then onPostCreate
 * locks the screen behind a progress panel and requests the account and the item data. The replies
 * come back through onEvent, which fills purchasableItems and currentItem and unlocks the screen.
 * Picking an item or changing the count edits currentItem, which the Buy button hands to
 * startPurchase. The purchase-finished event records the item, lowers the local balance, may start
 * an attachment download and closes. ItemAdapter reads purchasableItems, selectedIndex and
 * bitmapCache from this activity.
 */
package com.wiyun.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.util.AlertDialogFactory;
import com.wiyun.game.util.AlertDialogFactory.DialogButtonListener;
import com.wiyun.game.util.RequestSender;
import com.wiyun.game.events.EventDispatcher;
import com.wiyun.game.events.GameEvent;
import com.wiyun.game.events.GameEventListener;
import com.wiyun.game.model.nearby.StoreItem;
import com.wiyun.game.model.nearby.NearbyPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PurchaseDialog extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, DialogButtonListener, GameEventListener {
    /**
     * Stays empty until a load event in onEvent fills it. ItemAdapter reads it, so any change must
     * be followed by notifyItemsChanged.
     */
    List purchasableItems;
    /**
     * The item being shown and bought. Its count field holds the chosen quantity, which the price
     * labels and startPurchase read back. It is null until a load event arrives.
     */
    StoreItem currentItem;
    /**
     * Grid position that ItemAdapter draws with the pressed frame. onItemClick and the list-loaded
     * event keep it in step with currentItem.
     */
    int selectedIndex;
    /**
     * A non-empty alias means single-item mode, with one image and no grid. Null or empty loads
     * and shows the whole list.
     */
    String itemAlias;
    View progressPanel;
    ViewGroup mainPanel;
    /**
     * Icon bitmaps handed to AvatarLoader by the grid cells. onDestroy recycles and clears them.
     */
    protected Map bitmapCache;
    /**
     * Starting quantity from the intent, 1 by default. It is read only on the single-item path.
     */
    private int initCount;
    private boolean fromBag;
    private boolean showNonConsumable;

    /**
     * Cost of the purchase in flight, saved by startPurchase so the purchase-finished event can
     * subtract it locally. At most one of the two costs is above zero.
     */
    private int coinCost;
    private int honorCost;

    /**
     * Set when the recharge screen opens, so that onResume refreshes the account once on return.
     */
    private boolean pendingRecharge;

    private TextView itemNameText;
    private TextView totalPriceText;
    private TextView priceText;
    private ImageView currencyIcon;
    TextView myCoinsText;
    TextView myHonorText;
    private TextView progressHint;
    private SeekBar itemCountBar;
    private TextView itemDescText;
    private TextView itemCountText;
    ImageView singleItemImage;
    private View countButtons;
    private GridView itemGrid;

    /**
     * Multiplies the item's count by its unit price in the chosen currency. If the balance falls
     * short, it stops before any request is sent. Otherwise it locks the screen and sends the
     * purchase. Example: a count of 3 at 20 coins gives coinCost 60, and with a balance of 50
     * coins the not-enough-coins dialog shows instead.
     */
    private void startPurchase(boolean useHonor) {
        if (useHonor) {
            coinCost = 0;
            honorCost = currentItem.getCount() * currentItem.getHonor();
            // A shortage of honor only shows a toast. A shortage of coins offers a recharge
            // through the dialog.
            if (honorCost > WiGame.getCurrentUser().getHonor()) {
                Toast.makeText(this, ResHelper.getString("wy_toast_not_enough_honor"), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            honorCost = 0;
            coinCost = currentItem.getCount() * currentItem.getCoins();
            if (coinCost > WiGame.getCurrentUser().getCoins()) {
                showDialog(DLG_NOT_ENOUGH_COINS);
                return;
            }
        }

        // The lock holds until the purchase-finished event either unlocks it on failure or closes
        // the screen.
        progressPanel.setVisibility(View.VISIBLE);
        AvatarLoader.lockPanel(mainPanel);
        progressHint.setText(ResHelper.getString("wy_purchase_dialog_label_buying"));

        // alias:count:currency, where currency is 'h' for honor and 'c' for coins
        StringBuilder builder = new StringBuilder();
        // Example: alias sword, count 2, paid in honor gives "sword:2:h".
        builder.append(currentItem.getAlias()).append(':').append(currentItem.getCount()).append(':')
                .append(useHonor ? 'h' : 'c');
        ApiClient.purchase(builder.toString());
    }

    /**
     * Recycles each cached bitmap, skipping nulls and ones already recycled, then empties the map.
     * It is called from onDestroy after the grid's adapter is removed.
     */
    private void recycleBitmaps() {
        if (bitmapCache != null) {
            Iterator<Bitmap> it = bitmapCache.values().iterator();
            while (it.hasNext()) {
                Bitmap bmp = it.next();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    /**
     * Must run before bindViews, which reads fromBag and itemAlias. Both the image receiver and
     * the event listener registered here are removed again in onDestroy.
     */
    private void initData() {
        purchasableItems = new ArrayList();
        bitmapCache = new HashMap();

        Intent i = getIntent();
        itemAlias = i.getStringExtra("alias");
        initCount = i.getIntExtra("init_count", 1);
        fromBag = i.getBooleanExtra("from_bag", false);
        showNonConsumable = i.getBooleanExtra("show_non_consumable", false);

        IntentFilter filter = new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED");
        registerReceiver(imageReceiver, filter);
        EventDispatcher.getInstance().register(this);
    }

    private static final int DLG_NOT_ENOUGH_COINS = 1;

    /**
     * Built as a field initializer, so it already exists when initData registers it.
     */
    private BroadcastReceiver imageReceiver = new ImageDownloadReceiver(this);

    /**
     * Called with the new count before the seek bar moves. An item with an honor price shows its
     * total in honor, as onClick pays it in honor, and an item with neither price shows no total.
     */
    private void updateItemCount(int count) {
        currentItem.setCount(count);
        itemCountText.setText(String.format(ResHelper.getText("wy_label_buy_count_x"), currentItem.getCount()));
        // Example: 4 items at 15 coins and no honor price show a total of 60 coins.
        if (currentItem.getCoins() > 0 && currentItem.getHonor() <= 0) {
            totalPriceText.setText(String.format(ResHelper.getText("wy_label_total_x_coins"),
                    currentItem.getCoins() * currentItem.getCount()));
        } else if (currentItem.getHonor() > 0) {
            totalPriceText.setText(String.format(ResHelper.getText("wy_label_total_x_honor"),
                    currentItem.getHonor() * currentItem.getCount()));
        } else {
            totalPriceText.setText(null);
        }
    }

    /**
     * Looks up views by resource name through ResHelper and sends every button's clicks to
     * onClick. The back button shows only when the screen was opened from the bag. The recharge
     * button hides when WiGame asks for it.
     */
    private void bindViews() {
        progressPanel = findViewById(ResHelper.getId("wy_ll_progress_panel"));
        mainPanel = (ViewGroup) findViewById(ResHelper.getId("wy_ll_main_panel"));
        itemNameText = (TextView) findViewById(ResHelper.getId("wy_tv_item_name"));
        itemDescText = (TextView) findViewById(ResHelper.getId("wy_tv_item_desc"));
        itemCountText = (TextView) findViewById(ResHelper.getId("wy_tv_item_count"));
        priceText = (TextView) findViewById(ResHelper.getId("wy_tv_price"));
        totalPriceText = (TextView) findViewById(ResHelper.getId("wy_tv_total_price"));
        myCoinsText = (TextView) findViewById(ResHelper.getId("wy_tv_my_coins"));
        myHonorText = (TextView) findViewById(ResHelper.getId("wy_tv_my_honor"));
        progressHint = (TextView) findViewById(ResHelper.getId("wy_tv_progress_hint"));
        currencyIcon = (ImageView) findViewById(ResHelper.getId("wy_iv_currency"));
        singleItemImage = (ImageView) findViewById(ResHelper.getId("wy_iv_single_item"));
        itemCountBar = (SeekBar) findViewById(ResHelper.getId("wy_sb_item_count"));
        itemGrid = (GridView) findViewById(ResHelper.getId("wy_gv_items"));
        countButtons = findViewById(ResHelper.getId("wy_ll_count_buttons"));

        Button btn = (Button) findViewById(ResHelper.getId("wy_b_buy"));
        btn.setOnClickListener(this);
        btn = (Button) findViewById(ResHelper.getId("wy_b_close"));
        btn.setOnClickListener(this);
        btn = (Button) findViewById(ResHelper.getId("wy_b_back"));
        btn.setOnClickListener(this);
        btn.setVisibility(fromBag ? View.VISIBLE : View.GONE);
        btn = (Button) findViewById(ResHelper.getId("wy_b_recharge"));
        btn.setVisibility(WiGame.isHideRecharge() ? View.GONE : View.VISIBLE);
        btn.setOnClickListener(this);
        ImageButton imageBtn = (ImageButton) findViewById(ResHelper.getId("wy_ib_increase"));
        imageBtn.setOnClickListener(this);
        imageBtn = (ImageButton) findViewById(ResHelper.getId("wy_ib_decrease"));
        imageBtn.setOnClickListener(this);

        itemCountBar.setOnSeekBarChangeListener(this);
        // In single-item mode the grid stays invisible and never gets an adapter, so
        // notifyItemsChanged finds null there.
        if (TextUtils.isEmpty(itemAlias)) {
            singleItemImage.setVisibility(View.INVISIBLE);
            itemGrid.setVisibility(View.VISIBLE);
            itemGrid.setAdapter(new ItemAdapter(this));
            itemGrid.setOnItemClickListener(this);
        } else {
            singleItemImage.setVisibility(View.VISIBLE);
            itemGrid.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws every view that depends on currentItem, plus both balances. Callers must set
     * currentItem first. It runs on the UI thread after a load event and on each grid click.
     */
    final void refreshItem() {
        if (TextUtils.isEmpty(itemAlias)) {
            // The grid path starts the bar at 1, matching the count of 1 given to the picked item.
            // The single-item path starts it at initCount.
            itemCountBar.setProgress(1);
        } else {
            itemCountBar.setProgress(initCount);
        }
        // A max count of zero or less is treated as no limit, giving a range up to 100. Example: a
        // max count of 5 gives 0 to 5, and -1 gives 0 to 100.
        itemCountBar.setMax(currentItem.getMaxCount() <= 0 ? 100 : currentItem.getMaxCount());
        // Quantity buttons show only for consumable items.
        if (currentItem.isConsumable()) {
            countButtons.setVisibility(View.VISIBLE);
        } else {
            countButtons.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(itemAlias)) {
            // Unlike the grid cells, this load passes no cache.
            singleItemImage.setImageBitmap(
                    AvatarLoader.load(null, false, "gii_", currentItem.getId(), currentItem.getIconUrl()));
        }
        itemNameText.setText(currentItem.getName());
        itemCountText.setText(String.format(ResHelper.getText("wy_label_buy_count_x"), currentItem.getCount()));
        itemDescText.setText(currentItem.getDescription());

        // With neither price above zero the item is free, so there is no currency icon and no
        // total.
        if (currentItem.getCoins() > 0 && currentItem.getHonor() <= 0) {
            currencyIcon.setVisibility(View.VISIBLE);
            currencyIcon.setImageResource(ResHelper.getDrawable("wy_icon_coin"));
            priceText.setText(String.format(ResHelper.getText("wy_label_x_coins"), currentItem.getCoins()));
            totalPriceText.setText(String.format(ResHelper.getText("wy_label_total_x_coins"),
                    currentItem.getCoins() * currentItem.getCount()));
        } else if (currentItem.getHonor() > 0) {
            currencyIcon.setVisibility(View.VISIBLE);
            currencyIcon.setImageResource(ResHelper.getDrawable("wy_icon_honor"));
            priceText.setText(String.format(ResHelper.getText("wy_label_x_honor"), currentItem.getHonor()));
            totalPriceText.setText(String.format(ResHelper.getText("wy_label_total_x_honor"),
                    currentItem.getHonor() * currentItem.getCount()));
        } else {
            currencyIcon.setVisibility(View.GONE);
            priceText.setText(ResHelper.getText("wy_label_free"));
            totalPriceText.setText(null);
        }
        myCoinsText.setText(String.valueOf(WiGame.getCurrentUser().getCoins()));
        myHonorText.setText(String.valueOf(WiGame.getCurrentUser().getHonor()));
    }

    /**
     * Marks the recharge so that onResume refreshes the balances when the user comes back.
     */
    private void openRecharge() {
        pendingRecharge = true;
        WiGame.openRecharge();
    }

    /**
     * Makes the grid redraw after purchasableItems or selectedIndex change. With no adapter set,
     * as in single-item mode, it does nothing.
     */
    protected void notifyItemsChanged() {
        ListAdapter adapter = itemGrid.getAdapter();
        if (adapter != null) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * Only a value equal to the not-enough-coins dialog's id opens recharge. Other values are
     * ignored.
     */
    @Override
    public void onDialogButtonClick(int which) {
        switch (which) {
            case DLG_NOT_ENOUGH_COINS:
                openRecharge();
                break;
            default:
                break;
        }
    }

    /**
     * Every view change is posted through runOnUiThread. purchasableItems, currentItem and the
     * user's balances are assigned on the calling thread before the post.
     */
    @Override
    public void onEvent(final GameEvent e) {
        switch (e.type) {
            // account info refreshed
            case 19:
                // A failed refresh leaves the shown balances as they were.
                if (!e.failed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myCoinsText.setText(String.valueOf(WiGame.getCurrentUser().getCoins()));
                            myHonorText.setText(String.valueOf(WiGame.getCurrentUser().getHonor()));
                        }
                    });
                }
                break;
            // single item loaded
            case 89:
                if (e.failed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PurchaseDialog.this, (String) e.data, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else {
                    // The one loaded item is appended and becomes current with the intent's
                    // initCount.
                    purchasableItems.add(e.data);
                    currentItem = (StoreItem) e.data;
                    currentItem.setCount(initCount);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshItem();
                            progressPanel.setVisibility(View.INVISIBLE);
                            AvatarLoader.unlockPanel(mainPanel);
                        }
                    });
                }
                break;
            // item list loaded
            case 90:
                if (e.failed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PurchaseDialog.this, (String) e.data, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else {
                    // The new list replaces any earlier contents, and its first item becomes
                    // current at count 1. An empty list closes the screen with a toast.
                    purchasableItems.clear();
                    purchasableItems.addAll((List) e.data);
                    if (!purchasableItems.isEmpty()) {
                        currentItem = (StoreItem) purchasableItems.get(0);
                        currentItem.setCount(1);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (purchasableItems.isEmpty()) {
                                Toast.makeText(PurchaseDialog.this, ResHelper.getString("wy_toast_no_purchasable_items"),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                refreshItem();
                                // Selection resets to the first cell, and the notify redraws its
                                // pressed frame.
                                selectedIndex = 0;
                                notifyItemsChanged();
                                progressPanel.setVisibility(View.INVISIBLE);
                                AvatarLoader.unlockPanel(mainPanel);
                            }
                        }
                    });
                }
                break;
            // purchase finished
            case 92:
                if (e.failed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PurchaseDialog.this, (String) e.data, Toast.LENGTH_SHORT).show();
                            // Unlocking lets the user change the count or currency and buy again.
                            progressPanel.setVisibility(View.INVISIBLE);
                            AvatarLoader.unlockPanel(mainPanel);
                        }
                    });
                } else {
                    // The purchase is recorded, and the local balance drops by the saved cost
                    // without waiting for a server refresh. Example: 100 coins less a coinCost of
                    // 60 leaves 40.
                    ArrayList purchases = new ArrayList();
                    purchases.add(currentItem);
                    FileUtils.recordPurchases(purchases);
                    NearbyPlayer me = WiGame.getCurrentUser();
                    me.setCoins(me.getCoins() - coinCost);
                    me.setHonor(me.getHonor() - honorCost);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // download the item's attachment if it is not stored yet
                            if (!TextUtils.isEmpty(currentItem.getAttachmentId())) {
                                // The attachment is looked up by its id in the app's private files
                                // directory. Only when that file is absent is DLCDownloader
                                // started, with one-element id and alias arrays.
                                File f = new File(getFilesDir(), currentItem.getAttachmentId());
                                if (!f.exists()) {
                                    Intent i = new Intent(PurchaseDialog.this, DLCDownloader.class);
                                    i.putExtra("dlc_ids", new String[]{currentItem.getAttachmentId()});
                                    i.putExtra("alias_array", new String[]{currentItem.getAlias()});
                                    startActivity(i);
                                }
                            }
                            finish();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventIndex(int increment) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResHelper.getId("wy_b_buy")) {
            // A count of 0 can be reached with the decrease button or the seek bar, so it is
            // refused here.
            if (currentItem.getCount() <= 0) {
                Toast.makeText(this, ResHelper.getString("wy_toast_item_count_is_zero"), Toast.LENGTH_SHORT).show();
            } else {
                // Honor is used whenever the item has an honor price, even if it also has a coin
                // price.
                startPurchase(currentItem.getHonor() > 0);
            }
        } else if (id == ResHelper.getId("wy_b_close")) {
            finish();
        } else if (id == ResHelper.getId("wy_b_back")) {
            Intent i = new Intent(PurchaseDialog.this, MyBagDialog.class);
            i.putExtra("show_non_consumable", showNonConsumable);
            startActivity(i);
            finish();
        } else if (id == ResHelper.getId("wy_b_recharge")) {
            openRecharge();
        } else if (id == ResHelper.getId("wy_ib_increase")) {
            // The count is applied before the bar moves. A setProgress call from code reports
            // fromUser as false, so onProgressChanged does not apply it a second time.
            if (itemCountBar.getProgress() < itemCountBar.getMax()) {
                updateItemCount(itemCountBar.getProgress() + 1);
                itemCountBar.setProgress(itemCountBar.getProgress() + 1);
            }
        } else if (id == ResHelper.getId("wy_ib_decrease")) {
            // Decreasing stops at 0.
            if (itemCountBar.getProgress() > 0) {
                updateItemCount(itemCountBar.getProgress() - 1);
                itemCountBar.setProgress(itemCountBar.getProgress() - 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(WiGame.screenOrientation);
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResHelper.getLayout("wy_activity_purchase_dialog"));
        // initData must precede bindViews, which reads the intent fields it sets.
        initData();
        bindViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DLG_NOT_ENOUGH_COINS:
                // Consumable items get an extra adjust-count button, while other items pass 0 for
                // that label. Recharge is the remaining button.
                dialog = AlertDialogFactory.create(this, id, android.R.drawable.ic_dialog_alert,
                        ResHelper.getText("wy_label_insufficient_balance"),
                        ResHelper.getText("wy_purchase_dialog_label_not_enough_coins"),
                        currentItem.isConsumable() ? ResHelper.getString("wy_button_adjust_count") : 0,
                        ResHelper.getString("wy_button_recharge"), this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // The adapter is removed before recycling, so the grid stops drawing the cached bitmaps.
        itemGrid.setAdapter(null);
        recycleBitmaps();
        unregisterReceiver(imageReceiver);
        EventDispatcher.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The new index is stored before notifyItemsChanged, so the redraw moves the pressed
        // frame.
        selectedIndex = position;

        currentItem = (StoreItem) purchasableItems.get(position);
        // The picked item starts at 1, as the grid's seek bar does in refreshItem.
        currentItem.setCount(1);

        refreshItem();

        notifyItemsChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starts the loading round trip. The screen stays locked behind the progress panel until a
        // load event in onEvent unlocks it or closes the screen.
        RequestSender.send("/user/info");
        ApiClient.refreshAccount(null);
        progressPanel.setVisibility(View.VISIBLE);
        AvatarLoader.lockPanel(mainPanel);
        progressHint.setText(ResHelper.getString("wy_progress_loading"));
        if (TextUtils.isEmpty(itemAlias)) {
            ApiClient.listItems(null, 0, Integer.MAX_VALUE);
        } else {
            ApiClient.getItem(null, itemAlias);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are applied here. The plus and minus buttons call updateItemCount
        // themselves.
        if (fromUser) {
            updateItemCount(progress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so one recharge visit causes exactly one refresh. The account
        // event then updates the balance labels.
        if (pendingRecharge) {
            pendingRecharge = false;
            ApiClient.refreshAccount(null);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
