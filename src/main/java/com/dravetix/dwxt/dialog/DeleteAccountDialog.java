/*
 * Shows an AlertDialog with one text field and passes the trimmed entry, with the dialog itself,
 * to the listener when confirm is tapped. The caller decides when to dismiss it, for example after
 * its own check or request; cancel still closes it as usual.
 */
package com.dravetix.dwxt.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for the account to delete; the confirm button hands it on and leaves the dialog open
 * until the caller dismisses it.
 */
public class DeleteAccountDialog {
    private final AlertDialog dialog;
    private final EditText nameEdit;
    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm(String name, DeleteAccountDialog dialog);
    }

    public DeleteAccountDialog(Context context) {
        nameEdit = new EditText(context);
        nameEdit.setHint("请输入要注销的账号");
        nameEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        dialog = new AlertDialog.Builder(context)
                .setTitle("注销账号")
                .setView(nameEdit)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认注销", null)
                .create();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setListener(OnConfirmListener listener) {
        setOnConfirmListener(listener);
    }

    public void show() {
        dialog.show();
        // Set only after show(), since the buttons exist only from then on; replacing the button's
        // own click handler also drops the default close on tap. A listener must be set before the
        // tap, and trim turns "  abc " into "abc".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v ->
                listener.onConfirm(nameEdit.getText().toString().trim(), this));
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
