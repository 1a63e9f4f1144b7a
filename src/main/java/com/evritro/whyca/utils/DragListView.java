package com.evritro.whyca.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evritro.whyca.adapter.DragListAdapter;

/**
 * ListView whose rows can be reordered by dragging their dragger view. A drag starts only on a
 * down inside that view; every other touch is a normal list touch. While dragging, a snapshot of
 * the row follows the finger and the row itself is hidden. On drop the adapter reorders first
 * (update(old, new), new being the final index) and the listener is told afterwards, so it sees
 * the reordered list.
 */
public class DragListView extends ListView {

    public interface MyDragListener {
        void onDragFinish(int oldPosition, int newPosition);
    }

    private int draggerId;
    private int floatColor = Color.WHITE;
    private final Paint floatPaint = new Paint();
    private MyDragListener listener;
    private DragListAdapter dragAdapter;

    // Drag state: the snapshot, its top, the finger's offset in it, the hidden row and its
    // position. No snapshot means no drag.
    private Bitmap floatBitmap;
    private int floatTop;
    private int touchOffset;
    private View draggedRow;
    private int dragPosition;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragger(int draggerViewId) {
        draggerId = draggerViewId;
    }

    public void setItemFloatColor(String color) {
        floatColor = Color.parseColor(color);
    }

    public void setItemFloatAlpha(float alpha) {
        floatPaint.setAlpha(Math.round(alpha * 255));
    }

    public void setMyDragListener(MyDragListener listener) {
        this.listener = listener;
    }

    public void setDragListAdapter(DragListAdapter adapter) {
        stopDrag();
        dragAdapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (dragAdapter == null || draggerId == 0 || position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View dragger = row.findViewById(draggerId);
        if (dragger == null) {
            return false;
        }
        Rect handle = new Rect();
        dragger.getDrawingRect(handle);
        offsetDescendantRectToMyCoords(dragger, handle);
        if (!handle.contains(x, y)) {
            return false;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(floatBitmap);
        canvas.drawColor(floatColor);
        row.draw(canvas);
        floatTop = row.getTop();
        touchOffset = y - row.getTop();
        draggedRow = row;
        dragPosition = position;
        row.setVisibility(INVISIBLE);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatBitmap == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                floatTop = y - touchOffset;
                // Near the top or bottom edge the list scrolls along.
                int edge = getHeight() / 8;
                if (y < edge) {
                    scrollListBy(-floatBitmap.getHeight() / 4);
                } else if (y > getHeight() - edge) {
                    scrollListBy(floatBitmap.getHeight() / 4);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                drop(floatTop + floatBitmap.getHeight() / 2);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    // The new position is the row under the snapshot's centre, i.e. the index the item ends at.
    private void drop(int centre) {
        int oldPosition = dragPosition;
        int newPosition = getFirstVisiblePosition() + getChildCount() - 1;
        for (int i = 0; i < getChildCount(); i++) {
            if (centre < getChildAt(i).getBottom()) {
                newPosition = getFirstVisiblePosition() + i;
                break;
            }
        }
        newPosition = Math.max(0, Math.min(dragAdapter.getCount() - 1, newPosition));
        stopDrag();
        if (newPosition != oldPosition) {
            dragAdapter.update(oldPosition, newPosition);
            if (listener != null) {
                listener.onDragFinish(oldPosition, newPosition);
            }
        }
    }

    /** Ends a running drag without reordering; does nothing when no drag runs. */
    public void stopDrag() {
        if (floatBitmap == null) {
            return;
        }
        draggedRow.setVisibility(VISIBLE);
        draggedRow = null;
        floatBitmap = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, getListPaddingLeft(), floatTop, floatPaint);
        }
    }
}
