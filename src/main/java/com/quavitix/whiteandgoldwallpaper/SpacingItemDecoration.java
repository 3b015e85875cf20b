/*
 * Gives every grid item an equal pixel inset on all four sides, fixed at construction from a dp
 * value.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts half a separator on every side of each item, so neighbours are a whole separator apart.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfSeparator;

    public SpacingItemDecoration(Context context, float halfSeparatorDp) {
        // Rounded once to whole pixels: 2.5dp at density 1.5 is 3.75, so 4px per side and 8px
        // between neighbours.
        halfSeparator = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            halfSeparatorDp, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSeparator, halfSeparator, halfSeparator, halfSeparator);
    }
}
