package com.evritro.whyca.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.Map;

/**
 * Letter headers of the contacts list: a bar above each row whose adapter position is a key of
 * the header map, and a floating bar pinned at the top with the current group's letter, pushed up
 * by the next group's bar. The map is kept, not copied, and read at draw time, so the search can
 * refill it.
 */
public class FloatingBarItemDecoration extends RecyclerView.ItemDecoration {

    private final Map<Integer, String> headerList;
    private final int barHeight;
    private final int textLeft;
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingBarItemDecoration(Context context, Map<Integer, String> headerList) {
        this.headerList = headerList;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        barHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, metrics));
        textLeft = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics));
        barPaint.setColor(0xFFF2F2F2);
        textPaint.setColor(0xFF616161);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, headerList.containsKey(parent.getChildAdapterPosition(view)) ? barHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String header = headerList.get(parent.getChildAdapterPosition(child));
            if (header != null) {
                drawBar(c, parent, child.getTop() - barHeight, header);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (headerList.isEmpty() || parent.getChildCount() == 0) {
            return;
        }
        int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        // The group of the first visible row is the one of the greatest key not after it.
        String header = null;
        int groupStart = -1;
        for (Map.Entry<Integer, String> entry : headerList.entrySet()) {
            if (entry.getKey() <= firstPosition && entry.getKey() > groupStart) {
                groupStart = entry.getKey();
                header = entry.getValue();
            }
        }
        if (header == null) {
            return;
        }
        int top = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > groupStart && headerList.containsKey(position)) {
                top = Math.min(0, child.getTop() - 2 * barHeight);
                break;
            }
        }
        drawBar(c, parent, top, header);
    }

    private void drawBar(Canvas c, RecyclerView parent, int top, String text) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + barHeight, barPaint);
        float baseline = top + barHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        c.drawText(text, parent.getPaddingLeft() + textLeft, baseline, textPaint);
    }
}
