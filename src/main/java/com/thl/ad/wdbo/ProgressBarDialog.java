/*
 * Builds a title-less dialog entirely in code: a horizontal row with an indeterminate spinner and
 * a text view, padded 48 px, whose text light() replaces at any time.
 */
package com.thl.ad.wdbo;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinner and a message; light() sets the message.
 */
public class ProgressBarDialog extends Dialog {
    private TextView tvMessage;

    public ProgressBarDialog(Context context) {
        super(context);
        // This must run before setContentView below, because the window rejects feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        tvMessage = new TextView(context);
        // Only the left side is padded, so the message sits 48 px to the right of the spinner in
        // the row.
        tvMessage.setPadding(48, 0, 0, 0);
        layout.addView(tvMessage);
        setContentView(layout);
    }

    public void light(String message) {
        tvMessage.setText(message);
    }
}
