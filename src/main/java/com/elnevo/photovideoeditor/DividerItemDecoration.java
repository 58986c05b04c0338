/*
 * Draws a divider drawable under each visible RecyclerView row, spanning the list's width minus
 * its left and right padding. Because onDrawOver runs after the rows themselves are drawn, each
 * line is painted on top of the row content.
 */
package com.elnevo.photovideoeditor;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * Uses the line divider drawable
     */
    public DividerItemDecoration(Resources resources) {
        divider = resources.getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only children currently attached are visited, so there is one line per row on screen.
        // For example, a child whose bottom is at y=200 with a 4px bottom margin gets a divider
        // starting at y=204 that is as tall as the drawable's intrinsic height.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
