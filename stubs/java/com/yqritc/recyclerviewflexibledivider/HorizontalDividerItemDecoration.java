// Stand-in for recyclerview-flexibledivider's HorizontalDividerItemDecoration: a coloured line under each row.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size, marginLeft, marginRight;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        // Every child gets a line, the last row included, while the library by default leaves out
        // the divider after the last item.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + size, paint);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * color starts at 0, which is transparent, so a builder with no color() call draws nothing
         * visible; the library with no colour set falls back to the theme's list divider drawable.
         */
        private int color, size = 1, marginLeft, marginRight;

        public Builder(Context context) { this.context = context; }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder sizeResId(int sizeResId) {
            size = context.getResources().getDimensionPixelSize(sizeResId);
            return this;
        }

        public Builder marginResId(int leftMarginResId, int rightMarginResId) {
            marginLeft = context.getResources().getDimensionPixelSize(leftMarginResId);
            marginRight = context.getResources().getDimensionPixelSize(rightMarginResId);
            return this;
        }

        public HorizontalDividerItemDecoration build() { return new HorizontalDividerItemDecoration(this); }
    }
}
