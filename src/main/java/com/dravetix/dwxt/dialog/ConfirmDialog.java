/*
 * Builds and shows an AlertDialog through ConfirmDialogBuilder. The constructor takes the fixed
 * texts, the setters choose a negative button, listener, cancel behaviour, button colours and
 * message alignment, and show applies all of them at once. Colours and centring are applied after
 * dialog.show, because the dialog's buttons exist only once it is shown. Several setters are
 * aliases of others, so either name gives the same result.
 */
package com.dravetix.dwxt.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A title, a message, a positive button and, once its text is given, a negative one.
 */
public class ConfirmDialog {
    private final AlertDialog dialog;

    private ConfirmDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * The positive button calls both onConfirm and onPositiveClick, so either override runs.
     */
    public static class ConfirmListener {
        public void onConfirm() {
        }

        public void onPositiveClick() {
        }
    }

    /**
     * The negative button calls both onNegativeClick and onCancel.
     */
    public static class DualActionListener extends ConfirmListener {
        public void onNegativeClick() {
        }

        public void onCancel() {
        }
    }

    public static class ConfirmDialogBuilder {
        private final Context context;
        private final String title;
        private final String message;
        private final String positiveText;
        /**
         * Null means no negative button; hideNegativeButton resets it to null after it has been
         * set.
         */
        private String negativeText;
        /**
         * Typed as the base listener; the negative button reaches onNegativeClick and onCancel
         * only when this is a DualActionListener.
         */
        private ConfirmListener listener;
        /**
         * True by default; only setNotCancelable or setNonDismissible turns it off, and no setter
         * turns it back on.
         */
        private boolean cancelable = true;
        private boolean centerMessage;
        private Integer positiveColor;
        private Integer negativeColor;

        public ConfirmDialogBuilder(Context context, String title, String message, String positiveText) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.positiveText = positiveText;
        }

        public void setNegativeText(String negativeText) {
            this.negativeText = negativeText;
        }

        public void setCancelText(String cancelText) {
            setNegativeText(cancelText);
        }

        public void hideNegativeButton() {
            negativeText = null;
        }

        public void setListener(ConfirmListener listener) {
            this.listener = listener;
        }

        public void setConfirmListener(ConfirmListener listener) {
            setListener(listener);
        }

        public void setNotCancelable() {
            cancelable = false;
        }

        public void setNonDismissible() {
            setNotCancelable();
        }

        public void setPositiveColor(int color) {
            positiveColor = color;
        }

        public void setConfirmTextColor(int color) {
            setPositiveColor(color);
        }

        /**
         * The location notices' colours: a blue confirm and a grey cancel.
         */
        public void applyLocationStyle() {
            positiveColor = Color.parseColor("#0066FF");
            // Also sets the negative colour, which is applied only if a negative text is present
            // when show runs.
            negativeColor = Color.parseColor("#8F9190");
        }

        public void centerMessage() {
            centerMessage = true;
        }

        /**
         * Shows the dialog; canceledOnTouchOutside lets a touch outside close it.
         */
        public ConfirmDialog show(boolean canceledOnTouchOutside) {
            // Each call builds a new dialog from the builder's current state, so the builder can
            // be changed and shown again.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveText, (d, which) -> {
                        // With a null listener the button still works, and the dialog closes on
                        // tap as AlertDialog buttons do.
                        if (listener != null) {
                            listener.onConfirm();
                            listener.onPositiveClick();
                        }
                    });
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, (d, which) -> {
                    // A plain ConfirmListener gets no negative callback; the dialog just closes.
                    if (listener instanceof DualActionListener) {
                        ((DualActionListener) listener).onNegativeClick();
                        ((DualActionListener) listener).onCancel();
                    }
                });
            }
            AlertDialog dialog = builder.create();
            // Passing true here also makes the dialog cancelable again, because
            // Dialog.setCanceledOnTouchOutside(true) turns cancelable on and overrides
            // setNotCancelable.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
            if (positiveColor != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor);
            }
            // Checking negativeText as well avoids calling getButton for a button that was never
            // added.
            if (negativeColor != null && negativeText != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeColor);
            }
            // The platform's message view is looked up by id and may be null, in which case
            // centring is skipped.
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (centerMessage && messageView != null) {
                messageView.setGravity(Gravity.CENTER);
            }
            return new ConfirmDialog(dialog);
        }
    }
}
