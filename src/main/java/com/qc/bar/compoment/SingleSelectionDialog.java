/*
 * Builds a single-choice dialog entirely in code. Builder gathers a title, the item texts, an
 * initial checked index and a click listener. create() assembles a white vertical layout with an
 * optional bold title above a single-choice ListView and installs it as the dialog's content. A
 * tap on a row calls the listener with the dialog and the row index, and leaves the dialog open.
 * Setters may be called in any order, and each create() call builds a new dialog from the
 * builder's current values.
 */
package com.qc.bar.compoment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 单选对话框：标题和一组单选项，选中某项时回调
 */
public class SingleSelectionDialog extends Dialog {

    public SingleSelectionDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private Context context;
        private String title;
        private CharSequence[] items;
        /**
         * -1 leaves every row unchecked until the user taps one; create() ignores any value
         * outside the item range.
         */
        private int checkedItem = -1;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 单选项
         * 
         * @param items 选项文字
         * @param checkedItem 初始选中项，-1 表示无
         * @param listener 选中某项时以 (dialog, 选项下标) 回调；对话框由调用方关闭
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.listener = listener;
            return this;
        }

        public SingleSelectionDialog create() {
            final SingleSelectionDialog dialog = new SingleSelectionDialog(context);
            // This must come before setContentView below, because Android rejects window features
            // requested after content has been set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            // Converts 16dp to whole pixels, rounded to nearest: at density 2.0 this is 16*2+0.5 =
            // 32.5, giving 32; at 1.5 it is 24.5, giving 24.
            int padding = (int) (16 * density + 0.5f);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setTextColor(Color.BLACK);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setPadding(padding, padding, padding, padding);
                root.addView(titleView);
            }

            ListView listView = new ListView(context);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new ArrayAdapter<CharSequence>(context,
                    android.R.layout.simple_list_item_single_choice, items != null ? items : new CharSequence[0]) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // 背景为白色，文字固定为黑色（不随对话框主题变化）
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextColor(Color.BLACK);
                    return view;
                }
            });
            // Only an index in [0, items.length) is checked: with 3 items, a checkedItem of 3 or
            // -1 leaves nothing checked.
            if (items != null && checkedItem >= 0 && checkedItem < items.length) {
                listView.setItemChecked(checkedItem, true);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        // The adapter has no header rows, so position equals the index into items.
                        listener.onClick(dialog, position);
                    }
                }
            });
            // Height 0 with weight 1 makes the list take the space left below the title, so a long
            // list scrolls inside the dialog instead of pushing the title away.
            root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return dialog;
        }
    }
}
