package com.evritro.whyca.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Vertical LinearLayout whose rows can be reordered by dragging their handle. When the dragged row
 * passes the middle of a neighbour the two swap places (the neighbour slides over), and each swap
 * is reported with the two adjacent child indices, the dragged row's index before the swap first.
 */
public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private final Map<View, View> handles = new HashMap<>();
    private OnViewSwapListener swapListener;

    // Drag state: the row, the finger's start, the row's top then, and the top its current index
    // gets once laid out.
    private View dragged;
    private float downY;
    private int downTop;
    private int slotTop;

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addDragView(View child, View dragHandle) {
        addView(child);
        handles.put(child, dragHandle);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragged == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View handle = handles.get(getChildAt(i));
                if (handle != null && contains(handle, (int) ev.getX(), (int) ev.getY())) {
                    dragged = getChildAt(i);
                    downY = ev.getY();
                    downTop = dragged.getTop();
                    slotTop = downTop;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean contains(View handle, int x, int y) {
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(handle, rect);
        return rect.contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragged == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float top = downTop + ev.getY() - downY;
                int index = indexOfChild(dragged);
                while (index + 1 < getChildCount() && top - slotTop > getChildAt(index + 1).getHeight() / 2f) {
                    slotTop += getChildAt(index + 1).getHeight();
                    swap(index, index + 1);
                    index++;
                }
                while (index > 0 && slotTop - top > getChildAt(index - 1).getHeight() / 2f) {
                    slotTop -= getChildAt(index - 1).getHeight();
                    swap(index, index - 1);
                    index--;
                }
                dragged.setTranslationY(top - slotTop);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged.animate().translationY(0);
                dragged = null;
                break;
        }
        return true;
    }

    // Moves the neighbour to the dragged row's index and lets it slide from where it was.
    private void swap(int index, int neighbourIndex) {
        View neighbour = getChildAt(neighbourIndex);
        removeViewAt(neighbourIndex);
        addView(neighbour, index);
        neighbour.setTranslationY(neighbourIndex > index ? dragged.getHeight() : -dragged.getHeight());
        neighbour.animate().translationY(0);
        if (swapListener != null) {
            swapListener.onSwap(dragged, index, neighbour, neighbourIndex);
        }
    }
}
