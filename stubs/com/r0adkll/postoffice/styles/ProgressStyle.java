/*
 * Stand-in for PostOffice's progress style (com.r0adkll.postoffice): a spinner with a message.
 */
package com.r0adkll.postoffice.styles;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressStyle implements Style {

    private final LinearLayout view;

    ProgressStyle(Context context, CharSequence message) {
        view = new LinearLayout(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        view.addView(text);
    }

    @Override
    public View getContentView() {
        return view;
    }

    @Override
    public void onButtonClicked(int which) {
    }

    public static class Builder {

        private final Context context;
        private CharSequence message;

        public Builder(Context context) {
            this.context = context;
        }

        /** Only the spinner form is drawn, whichever style is asked for. */
        public Builder setProgressStyle(int progressStyle) {
            return this;
        }

        public Builder setProgressMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public ProgressStyle build() {
            return new ProgressStyle(context, message);
        }
    }
}
