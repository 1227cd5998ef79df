/*
 * Builds AlertDialogs in which button 1 is the negative button and button 2 the positive one. The
 * listener is given dialogId rather than the clicked button, so one listener can serve several
 * dialogs.
 */
package com.wiyun.game.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class AlertDialogFactory {
    public interface DialogButtonListener {
        void onDialogButtonClick(int which);
    }

    /**
     * A label id of 0 leaves that button out. Button 1 only dismisses the dialog; button 2 calls
     * back with the dialog id.
     */
    public static Dialog create(Context ctx, final int dialogId, int iconRes, CharSequence title,
            CharSequence message, int button1TextRes, int button2TextRes, final DialogButtonListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setIcon(iconRes).setTitle(title).setMessage(message);
        if (button1TextRes != 0) {
            builder.setNegativeButton(button1TextRes, null);
        }
        if (button2TextRes != 0) {
            // The listener is used only when button2TextRes is nonzero. If it is null there, the
            // click throws a NullPointerException.
            builder.setPositiveButton(button2TextRes, (dialog, which) -> listener.onDialogButtonClick(dialogId));
        }
        return builder.create();
    }
}
