// Stand-in for the material-dialogs library (its served build is an AAR chain with a part no
// registry serves, and none of its members in the form this code calls them), on the platform
// Dialog: a title, the custom view, and neutral, negative and positive buttons.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    /** b is the positive button, c the negative one, d the neutral one. */
    public abstract static class ButtonCallback {
        public void b(MaterialDialog dialog) {
        }

        public void c(MaterialDialog dialog) {
        }

        public void d(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        private final Context context;
        private ButtonCallback callback = new ButtonCallback() {
        };
        private int customView;
        private CharSequence title, positive, negative, neutral;
        private int backgroundColor;
        private boolean autoDismiss = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder customView(int layout, boolean wrapInScrollView) {
            customView = layout;
            return this;
        }

        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder c(CharSequence text) {
            positive = text;
            return this;
        }

        public Builder e(CharSequence text) {
            negative = text;
            return this;
        }

        public Builder d(CharSequence text) {
            neutral = text;
            return this;
        }

        public Builder i(int colorRes) {
            backgroundColor = colorRes;
            return this;
        }

        public Builder b(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Builds the dialog, shows it and returns it. */
        public MaterialDialog b() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }

    private final Builder builder;
    private final LinearLayout buttons;

    MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (builder.backgroundColor != 0) {
            root.setBackgroundResource(builder.backgroundColor);
        }
        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setTextSize(20);
        root.addView(title);
        if (builder.customView != 0) {
            root.addView(LayoutInflater.from(builder.context).inflate(builder.customView, root, false));
        }
        buttons = new LinearLayout(builder.context);
        addButton(builder.neutral, 2);
        addButton(builder.negative, 1);
        addButton(builder.positive, 0);
        root.addView(buttons);
        setContentView(root);
    }

    private void addButton(CharSequence text, final int which) {
        if (text == null) {
            return;
        }
        Button button = new Button(builder.context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (which == 0) {
                    builder.callback.b(MaterialDialog.this);
                } else if (which == 1) {
                    builder.callback.c(MaterialDialog.this);
                } else {
                    builder.callback.d(MaterialDialog.this);
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
            }
        });
        buttons.addView(button);
    }
}
