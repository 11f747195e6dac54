// Stand-in for material-dialogs (com.afollestad.material-dialogs:core) MaterialDialog and its Builder: a plain
// android.app.Dialog with a title, content text, a custom view or single-choice items, and negative/positive buttons.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds the dialog's views in onCreate from the Builder's fields: an optional title, content
 * text, single-choice list and custom view, then a right-aligned row with the negative button
 * before the positive one. A custom view is first removed from any earlier parent, and is wrapped
 * in a ScrollView when asked. The Builder is shared state: item taps write selectedIndex into it,
 * and getSelectedIndex reads it back, giving -1 when no items were set. With no positive text, an
 * item tap reports the choice and dismisses at once; otherwise the positive button reports it
 * before onPositive runs. Every button press dismisses the dialog.
 */
public class MaterialDialog extends Dialog {
    protected final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
    }

    public int getSelectedIndex() {
        return builder.items != null ? builder.selectedIndex : -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = dp(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        if (builder.title != null) {
            TextView title = text(builder.title, 20, builder.titleColor);
            title.setPadding(0, 0, 0, dp(16));
            root.addView(title);
        }
        if (builder.content != null) {
            root.addView(text(builder.content, 16, builder.contentColor));
        }
        if (builder.items != null) {
            root.addView(itemList(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (builder.customView != null) {
            View custom = builder.customView;
            if (custom.getParent() instanceof ViewGroup) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            if (builder.wrapInScroll) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(custom);
                custom = scroll;
            }
            root.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(16), 0, 0);
        if (builder.negativeText != null) {
            buttons.addView(button(builder.negativeText, builder.negativeColor, DialogAction.NEGATIVE));
        }
        if (builder.positiveText != null) {
            buttons.addView(button(builder.positiveText, builder.positiveColor, DialogAction.POSITIVE));
        }
        root.addView(buttons);
        setContentView(root);
    }

    private ListView itemList() {
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, builder.items));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (builder.selectedIndex >= 0 && builder.selectedIndex < builder.items.length) {
            list.setItemChecked(builder.selectedIndex, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            builder.selectedIndex = position;
            if (builder.positiveText == null) {
                sendSingleChoice(view);
                dismiss();
            }
        });
        return list;
    }

    private void sendSingleChoice(View view) {
        if (builder.singleChoiceCallback != null) {
            int index = builder.selectedIndex;
            CharSequence text = index >= 0 && index < builder.items.length ? builder.items[index] : null;
            builder.singleChoiceCallback.onSelection(this, view, index, text);
        }
    }

    private Button button(CharSequence text, Integer color, DialogAction action) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        if (color != null) {
            button.setTextColor(color);
        }
        button.setOnClickListener(view -> {
            if (action == DialogAction.POSITIVE) {
                if (builder.items != null) {
                    sendSingleChoice(view);
                }
                if (builder.onPositiveCallback != null) {
                    builder.onPositiveCallback.onClick(this, action);
                }
            } else if (builder.onNegativeCallback != null) {
                builder.onNegativeCallback.onClick(this, action);
            }
            dismiss();
        });
        return button;
    }

    private TextView text(CharSequence value, int sp, Integer color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        if (color != null) {
            view.setTextColor(color);
        }
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {
        protected final Context context;
        protected boolean cancelable = true;
        protected CharSequence title;
        protected Integer titleColor;
        protected CharSequence content;
        protected Integer contentColor;
        protected View customView;
        protected boolean wrapInScroll;
        protected CharSequence[] items;
        protected int selectedIndex = -1;
        protected ListCallbackSingleChoice singleChoiceCallback;
        protected CharSequence positiveText;
        protected Integer positiveColor;
        protected CharSequence negativeText;
        protected Integer negativeColor;
        protected SingleButtonCallback onPositiveCallback;
        protected SingleButtonCallback onNegativeCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder title(int titleRes) {
            this.title = context.getText(titleRes);
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder content(int contentRes) {
            this.content = context.getText(contentRes);
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScroll = wrapInScrollView;
            return this;
        }

        public Builder items(int itemsRes) {
            this.items = context.getResources().getTextArray(itemsRes);
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
