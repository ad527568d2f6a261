/*
 * Builds a custom Dialog from a layout with a title, a message and one or two buttons, and reports
 * taps and cancels to a FriendRequestListener. The texts are fixed at construction and the views
 * are filled in onCreate, so style and auto-dismiss must be set before the first show. Callers
 * override only the callbacks they need.
 */
package com.dravetix.dwxt.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beidouzhixun.dingwei.R;

/**
 * A notice with one or two buttons. The positive button calls onAgree and onLocateClick, the
 * negative onRefuse and onCloseClick, a cancel onClose and onCancel; with auto-dismiss on, a
 * button also closes the dialog.
 */
public class FriendRequestDialog extends Dialog {
    private final String title;
    private final String message;
    private final String positiveText;
    private final String negativeText;
    private boolean autoDismiss = true;
    private boolean sosStyle;
    /**
     * Starts as a listener whose methods do nothing, so a dialog shown without setListener still
     * handles taps.
     */
    private FriendRequestListener listener = new FriendRequestListener();

    public static class FriendRequestListener {
        public void onAgree(FriendRequestDialog dialog) {
        }

        public void onRefuse(FriendRequestDialog dialog) {
        }

        public void onClose(FriendRequestDialog dialog) {
        }

        public void onLocateClick(FriendRequestDialog dialog) {
        }

        public void onCloseClick(FriendRequestDialog dialog) {
        }

        public void onCancel(FriendRequestDialog dialog) {
        }
    }

    public FriendRequestDialog(Context context, String title, String message, String positiveText, String negativeText) {
        super(context);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        // A cancel comes from the back key or a touch outside, not from dismiss(), so a button tap
        // that closes the dialog never fires onClose or onCancel.
        setOnCancelListener(d -> {
            listener.onClose(this);
            listener.onCancel(this);
        });
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setSosStyle(boolean sosStyle) {
        this.sosStyle = sosStyle;
    }

    public void setListener(FriendRequestListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_friend_request);
        TextView titleView = findViewById(R.id.tvTitle);
        titleView.setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        Button positive = findViewById(R.id.btnPositive);
        Button negative = findViewById(R.id.btnNegative);
        positive.setText(positiveText);
        // Both positive callbacks fire on every tap, onAgree first; with auto-dismiss off the
        // dialog stays open until the caller dismisses it.
        positive.setOnClickListener(v -> {
            listener.onAgree(this);
            listener.onLocateClick(this);
            dismissIfAuto();
        });
        // A null negative text hides the second button, leaving a one-button notice with no refuse
        // path.
        if (negativeText == null) {
            negative.setVisibility(View.GONE);
        } else {
            negative.setText(negativeText);
            negative.setOnClickListener(v -> {
                listener.onRefuse(this);
                listener.onCloseClick(this);
                dismissIfAuto();
            });
        }
        // Read in onCreate, which runs once, so changing it after the first show has no effect.
        if (sosStyle) {
            titleView.setTextColor(Color.parseColor("#CC0000"));
        }
    }

    private void dismissIfAuto() {
        if (autoDismiss) {
            dismiss();
        }
    }
}
