/*
 * A confirm dialog built as an AlertDialog with a message, a cancel button and a confirm button;
 * message and callback are read in onCreateDialog, so setMessage has to come before the dialog is
 * created.
 */
package com.jalnerix.health_manager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

public class YesOrNoDialogFragment extends DialogFragment {
    private String message;
    private View.OnClickListener mOnClickListener;

    public void setMessage(String msg, View.OnClickListener onClickListener) {
        this.message = msg;
        this.mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mOnClickListener != null) {
                            // The callback is a View.OnClickListener but receives null as its
                            // view, so it must not use the argument; the cancel button has no
                            // listener and only dismisses.
                            mOnClickListener.onClick(null);
                        }
                    }
                })
                .create();
        return alertDialog;
    }
}
