/*
 * Shows a titled two-button AlertDialog, built once and shown fresh on each show(), that hands the
 * tap to the listener; the listener is read at tap time.
 */
package com.dravetix.dwxt.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * Manage a friend: edit the remark or delete the friend.
 */
public class RemarkDialog {
    private final AlertDialog.Builder builder;
    private RemarkDialogListener listener;

    public abstract static class RemarkDialogListener {
        public abstract void onEditRemark();

        public void onDelete() {
            onDeleteFriend();
        }

        public void onDeleteFriend() {
        }
    }

    public RemarkDialog(Context context, String userName, String remark) {
        // The title is the user name alone when the remark is null or empty, else the remark and
        // name joined, for example "Mom：abc".
        builder = new AlertDialog.Builder(context)
                .setTitle(TextUtils.isEmpty(remark) ? userName : remark + "：" + userName)
                .setPositiveButton("修改备注", (d, which) -> listener.onEditRemark())
                .setNegativeButton("删除", (d, which) -> listener.onDelete());
    }

    public void setListener(RemarkDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        builder.show();
    }
}
