/*
 * Builds confirm-style AlertDialogs and returns them unshown, so the caller decides when to show
 * them.
 */
package com.tencent.tmsecure.dksdk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Two-button dialogs.
 */
public class DialogUtil {

    /**
     * An unshown dialog; cancel dismisses it, ok dismisses it and hands its button to the listener.
     */
    public static Dialog showSelectDialog(Context context, String title, String message, String okText,
                                          String cancelText, final View.OnClickListener listener) {
        // A null listener on the negative button still dismisses, as AlertDialog buttons dismiss
        // after any click.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelText, null)
                .create();
        // The positive button is set after create so its handler can reach the dialog and pass the
        // clicked Button via getButton(which).
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Without a listener, the ok button only dismisses.
                if (listener != null) {
                    listener.onClick(dialog.getButton(which));
                }
            }
        });
        return dialog;
    }
}
