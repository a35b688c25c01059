/*
 * Stand-in for co.lujun.androidtagview.TagContainerLayout, a library that no registry serves:
 * written here with only the members the app calls. It lays its text tags out in a row, each
 * drawn in the tag colours that were set.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends LinearLayout {

    private int theme;
    private int tagTextColor = Color.BLACK;
    private int tagBorderColor = Color.GRAY;
    private int tagBackgroundColor = Color.LTGRAY;
    private int crossColor = Color.BLACK;
    private final List<String> tags = new ArrayList<>();

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTheme(int theme) {
        this.theme = theme;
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

    public void setCrossColor(int color) {
        crossColor = color;
    }

    public void setTags(List<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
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
