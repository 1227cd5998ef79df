/*
 * Ties one SaveGameDialog to the save callbacks of WiGameClient. The start callback sets the
 * progress bar's maximum to the total size and resets it, progress moves it, and the saved or
 * failed callback sets the dialog's resultCode to RESULT_OK or RESULT_CANCELED. Every callback
 * first compares the path with the dialog's saveName through TextUtils.equals, which also counts
 * two nulls as equal.
 */
package com.wiyun.game;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Follows the upload of the dialog's save: the progress bar tracks the bytes sent, and the end
 * callbacks record the outcome in the dialog's result code. Callbacks for other saves are ignored.
 */
final class SaveGameWiGameClient extends WiGameClient {
    final SaveGameDialog dialog;

    SaveGameWiGameClient(SaveGameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void wyGameSaveStart(String filePath, int size) {
        if (TextUtils.equals(filePath, dialog.saveName)) {
            // The later progress calls report their size against this maximum.
            dialog.progressBar.setMax(size);
            dialog.progressBar.setProgress(0);
        }
    }

    @Override
    public void wyGameSaveProgress(String filePath, int size) {
        if (TextUtils.equals(filePath, dialog.saveName)) {
            dialog.progressBar.setProgress(size);
        }
    }

    @Override
    public void wyGameSaved(String filePath) {
        if (TextUtils.equals(filePath, dialog.saveName)) {
            dialog.resultCode = Activity.RESULT_OK;
        }
    }

    @Override
    public void wyGameSaveFailed(String filePath) {
        if (TextUtils.equals(filePath, dialog.saveName)) {
            dialog.resultCode = Activity.RESULT_CANCELED;
        }
    }
}
