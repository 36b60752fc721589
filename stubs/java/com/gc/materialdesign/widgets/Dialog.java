/*
 * Stand-in for MaterialDesignLibrary's Dialog (not served): a title, a message, an accept button
 * and an optional cancel button. A button runs its listener, then closes the dialog.
 */
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {
    private final LinearLayout content;
    private View.OnClickListener onAcceptButtonClickListener;
    private View.OnClickListener onCancelButtonClickListener;

    public Dialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        content.addView(messageView);
        content.addView(button(context.getString(android.R.string.ok), true));
        setContentView(content);
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener onAcceptButtonClickListener) {
        this.onAcceptButtonClickListener = onAcceptButtonClickListener;
    }

    public void setOnCancelButtonClickListener(View.OnClickListener onCancelButtonClickListener) {
        this.onCancelButtonClickListener = onCancelButtonClickListener;
    }

    public void addCancelButton(String text) {
        content.addView(button(text, false));
    }

    private Button button(String text, final boolean accept) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View.OnClickListener listener = accept ? onAcceptButtonClickListener : onCancelButtonClickListener;
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        });
        return button;
    }
}
