/*
 * Supplies the purchase screen's item grid with one icon cell per entry of the owning
 * PurchaseDialog's purchasableItems. Each call reads the list, the icon cache and selectedIndex
 * straight from that dialog, so after the dialog changes them it only has to notify the adapter.
 */
package com.wiyun.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wiyun.game.model.nearby.StoreItem;

final class ItemAdapter extends BaseAdapter {
    final PurchaseDialog dialog;

    ItemAdapter(PurchaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final int getCount() {
        return dialog.purchasableItems.size();
    }

    @Override
    public final Object getItem(int i) {
        return dialog.purchasableItems.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public final View getView(int index, View view, final ViewGroup viewGroup) {
        View ret;
        if (view == null) {
            // A new cell is inflated only when the grid offers no view to reuse. The cast to
            // ImageView below relies on the layout's root being an ImageView. The 48 by 48 size is
            // in raw pixels.
            ret = LayoutInflater.from(dialog).inflate(ResHelper.getLayout("wy_list_item_store_item"), null);
            ret.setLayoutParams(new AbsListView.LayoutParams(48, 48));
        } else {
            ret = view;
        }

        StoreItem itemData = (StoreItem) getItem(index);
        ImageView imageView = (ImageView) ret;
        imageView.setImageBitmap(
                AvatarLoader.load(dialog.bitmapCache, false, "gii_", itemData.getId(), itemData.getIconUrl()));
        // Reused views may still carry the other frame, so both branches set a background.
        if (index == dialog.selectedIndex) {
            imageView.setBackgroundResource(ResHelper.getDrawable("wy_picture_frame_pressed"));
        } else {
            imageView.setBackgroundResource(ResHelper.getDrawable("wy_picture_frame_normal"));
        }
        return ret;
    }
}
