/*
 * Stand-in for co.lujun.androidtagview.TagContainerLayout, a library that no registry serves:
 * written here with only the members the app calls. It lays its text tags out one under another,
 * each drawn in the tag colours that were set.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class TagContainerLayout extends LinearLayout {

    private int tagTextColor = Color.BLACK;
    private int tagBorderColor = Color.GRAY;
    private int tagBackgroundColor = Color.LTGRAY;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The tags take only the colours set below. */
    public void setTheme(int theme) {
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
    }

    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
    }

    /** The tags have no cross to colour. */
    public void setCrossColor(int color) {
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (String tag : tags) {
            TextView tagView = new TextView(getContext());
            tagView.setText(tag);
            tagView.setTextColor(tagTextColor);
            tagView.setPadding(padding, padding / 2, padding, padding / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(tagBackgroundColor);
            background.setStroke(2, tagBorderColor);
            background.setCornerRadius(padding * 2);
            tagView.setBackground(background);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
            addView(tagView, params);
        }
    }
}
