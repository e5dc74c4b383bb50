/*
 * Builds a plain confirm dialog in code, with no layout file. The Builder collects the title,
 * content, button labels and listeners. create() stacks the optional title, the optional content
 * and a button row in a vertical LinearLayout; each part is added only when its text is non-null.
 * create() does not show the dialog; the caller calls show().
 */
package com.qc.bar.compoment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：标题、内容，以及"确认"/"取消"两个按钮
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private Context context;
        private String title;
        private String content;
        private String confirmText;
        private String cancelText;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * 确认按钮；点击时以 (dialog, DialogInterface.BUTTON_POSITIVE) 回调，listener 为 null 时关闭对话框
         */
        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        /**
         * 取消按钮；点击时以 (dialog, DialogInterface.BUTTON_NEGATIVE) 回调，listener 为 null 时关闭对话框
         */
        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public ConfirmDialog create() {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            // This has to come before setContentView, which Android requires of
            // requestWindowFeature. It removes the system title bar so the title TextView is the
            // only title.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            // Converts dp to px, where adding 0.5 rounds the truncating cast: at density 1.5, 16 *
            // 1.5 + 0.5 = 24.5, which gives 24 px.
            int padding = (int) (16 * density + 0.5f);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            // A 280 dp minimum width, for example 420 px at density 1.5.
            root.setMinimumWidth((int) (280 * density + 0.5f));
            // The bottom padding is halved, to 12 px at density 1.5, because the buttons sit
            // there.
            root.setPadding(padding, padding, padding, padding / 2);

            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setTextColor(Color.BLACK);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                root.addView(titleView);
            }
            if (content != null) {
                TextView contentView = new TextView(context);
                contentView.setText(content);
                contentView.setTextSize(16);
                contentView.setTextColor(Color.DKGRAY);
                contentView.setPadding(0, padding, 0, padding);
                root.addView(contentView);
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.RIGHT);
            // Cancel is added before confirm, so it sits on the left. Both buttons have width 0
            // and weight 1, so they split the row evenly, and a lone button takes the whole row.
            if (cancelText != null) {
                buttons.addView(createButton(dialog, cancelText, cancelListener, DialogInterface.BUTTON_NEGATIVE),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            if (confirmText != null) {
                buttons.addView(createButton(dialog, confirmText, confirmListener, DialogInterface.BUTTON_POSITIVE),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(root);
            return dialog;
        }

        private Button createButton(final ConfirmDialog dialog, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener replaces the dismissal, so it must call dismiss itself if the
                    // dialog should close.
                    if (listener != null) {
                        // Passing which lets one listener tell the two buttons apart.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }
    }
}
