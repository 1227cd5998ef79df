/*
 * A list screen over FileUtils.getPurchases. onCreate filters the bag once into items and a
 * parallel list of names for the ArrayAdapter, and a click hands the chosen alias to
 * PurchaseDialog.
 */
package com.wiyun.game;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wiyun.game.model.nearby.StoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bag: the purchased items FileUtils recorded, the non-consumable ones only with the
 * "show_non_consumable" extra. Tapping an item opens its store page in place of the bag; that
 * page's back button reopens the bag.
 */
public class MyBagDialog extends ListActivity {
    /**
     * Kept in the same order as the adapter's names, so a list position indexes both.
     */
    private final List<StoreItem> items = new ArrayList<StoreItem>();
    private boolean showNonConsumable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the orientation to the SDK-wide setting.
        setRequestedOrientation(WiGame.screenOrientation);
        showNonConsumable = getIntent().getBooleanExtra("show_non_consumable", false);
        List<String> names = new ArrayList<String>();
        for (StoreItem item : FileUtils.getPurchases()) {
            if (showNonConsumable || item.isConsumable()) {
                items.add(item);
                names.add(item.getName());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(this, PurchaseDialog.class);
        i.putExtra("alias", items.get(position).getAlias());
        i.putExtra("from_bag", true);
        // Passed on so that the bag reopened from the store page keeps the same filter.
        i.putExtra("show_non_consumable", showNonConsumable);
        startActivity(i);
        // Finishing here makes the store page replace the bag instead of stacking on top of it.
        finish();
    }
}
