/*
 * Handles AvatarLoader's download broadcast for PurchaseDialog, branching on whether the dialog
 * shows one item or the grid.
 */
package com.wiyun.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * Picks up item icons that AvatarLoader has finished downloading: the grid redraws and loads them
 * from the cache folder, the single item view decodes its own icon from the broadcast path.
 */
final class ImageDownloadReceiver extends BroadcastReceiver {
    final PurchaseDialog dialog;

    ImageDownloadReceiver(PurchaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An empty item alias means grid mode, where any icon may have changed.
        if (TextUtils.isEmpty(dialog.itemAlias)) {
            dialog.notifyItemsChanged();
        } else if (dialog.currentItem != null
                && ("gii_" + dialog.currentItem.getId()).equals(intent.getStringExtra("key"))) {
            // Only the current item's icon, keyed "gii_" plus its id, is taken; other keys are
            // ignored.
            dialog.singleItemImage.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("path")));
        }
    }
}
