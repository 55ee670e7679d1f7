package com.ralvanix.rambooster;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same spacing on all four sides of every item: the dimension divided by the divisor.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public ItemOffsetDecoration(Context context, @DimenRes int dimenRes, int divisor) {
        offset = context.getResources().getDimensionPixelSize(dimenRes) / divisor;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(offset, offset, offset, offset);
    }
}
