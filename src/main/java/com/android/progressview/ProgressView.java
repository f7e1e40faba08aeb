/*
 * Puts an indeterminate spinner in the middle of the activity's content frame. The first run adds
 * the view there, and later run and hide calls only switch its visibility, so one view is reused.
 * setColor tints the spinner from a colour resource.
 */
package com.android.progressview;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning loader shown over the middle of the activity's content.
 */
public class ProgressView extends ProgressBar {

    public ProgressView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setColor(int colorRes) {
        setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorRes)));
    }

    public void run() {
        // The parent check keeps a second run from adding the view again; addView throws for a
        // child that already has a parent.
        if (getParent() == null) {
            // The cast needs an Activity context; a plain application context fails here.
            ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
