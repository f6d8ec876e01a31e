/*
 * Three static builders for modal dialogs. Each one creates a title-less Dialog that neither the
 * back key nor an outside touch can cancel, gives it a transparent window and a custom layout,
 * shows it and returns it. The only way out is through the dialog's own buttons. Each button
 * dismisses the dialog and reports the choice to the caller's callback, except the call button,
 * which starts a phone call instead.
 */
package com.garvavia.yoursale.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.interfaces.OnTextBack;
import com.garvavia.yoursale.layers.IntentsForActions;

/**
 * Utility class used to show custom Dialogs .
 */
public class MyDialogs {
    /**
     * used to show the phone number dialog .
     */
    public static Dialog callingDialog(Activity activity, String phone, OnItemClicked callback) {
        Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        // requestWindowFeature has to be called before setContentView, or Android throws an
        // exception.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelling disabled, the close icon and the call button are the only ways to leave
        // this dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_call_us);
        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(view -> {
            dialog.dismiss();
            // Close always reports position 0 to the callback.
            callback.onItemClicked(0);
        });
        View viewCall = dialog.findViewById(R.id.viewCall);
        viewCall.setOnClickListener(view -> {
            dialog.dismiss();
            // This path starts the call through IntentsForActions.callNumber and does not notify
            // the callback.
            IntentsForActions.callNumber(activity, phone);
        });
        ((TextView) dialog.findViewById(R.id.tvPhone)).setText(phone);
        dialog.show();
        return dialog;
    }

    /**
     * used to show the upload type (image or video) dialog .
     */
    public static Dialog uploadTypesDialog(Activity activity, OnItemClicked callback) {
        Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_upload_type);
        View viewImage = dialog.findViewById(R.id.viewImage);
        viewImage.setOnClickListener(view -> {
            dialog.dismiss();
            // The callback reports 0 for image, 1 for video and -1 for close, and always runs
            // after the dialog is dismissed.
            callback.onItemClicked(0);
        });
        View viewVideo = dialog.findViewById(R.id.viewVedio);
        viewVideo.setOnClickListener(view -> {
            dialog.dismiss();
            callback.onItemClicked(1);
        });
        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(view -> {
            dialog.dismiss();
            callback.onItemClicked(-1);
        });
        dialog.show();
        return dialog;
    }

    /**
     * used to show the confirmation code dialog .
     */
    public static Dialog confirmCodeDialog(Activity activity, boolean showLater, OnTextBack callback) {
        Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_confirm_code);
        EditText editText = dialog.findViewById(R.id.etCode);
        TextView ok = dialog.findViewById(R.id.tvOk);
        TextView later = dialog.findViewById(R.id.tvLater);
        // The "later" option appears only when showLater is true; otherwise it is removed from the
        // layout.
        if (showLater)
            later.setVisibility(View.VISIBLE);
        else
            later.setVisibility(View.GONE);
        ok.setOnClickListener(view -> {
            // Empty input shows the required error and keeps the dialog open; whitespace alone
            // counts as input and is passed on.
            if (!editText.getText().toString().isEmpty()) {
                dialog.dismiss();
                callback.onCode(editText.getText().toString());
            } else {
                editText.setError(activity.getString(R.string.required));
            }
        });
        later.setOnClickListener(view -> {
            // Both "later" and close call onDismiss before dismissing, whereas OK dismisses first
            // and then passes the code to onCode.
            callback.onDismiss();
            dialog.dismiss();
        });
        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(view -> {
            callback.onDismiss();
            dialog.dismiss();
        });
        dialog.show();
        return dialog;
    }
}
