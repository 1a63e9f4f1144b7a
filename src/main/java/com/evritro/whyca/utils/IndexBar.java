package com.evritro.whyca.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Side index of the contacts list: the navigator letters drawn top to bottom in equal slots.
 * Touching it reports the letter under the finger; without navigators it draws nothing and lets
 * touches pass.
 */
public class IndexBar extends View {

    public interface OnTouchingLetterChangeListener {
        void onTouchingLetterChanged(String s);

        void onTouchingStart(String s);

        void onTouchingEnd(String s);
    }

    private List<String> navigators = new ArrayList<>();
    private OnTouchingLetterChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;
    private int touchedIndex = -1;

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNavigators(List<String> navigators) {
        this.navigators = navigators;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = navigators.size();
        if (count == 0) {
            return;
        }
        float slot = getHeight() / (float) count;
        paint.setTextSize(Math.min(maxTextSize, slot * 0.8f));
        for (int i = 0; i < count; i++) {
            float baseline = slot * (i + 0.5f) - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(navigators.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    /**
     * Down gives onTouchingStart and then onTouchingLetterChanged (so a tap also scrolls), moving
     * onto another letter gives onTouchingLetterChanged, up or cancel gives onTouchingEnd. The
     * touch is clamped to the bar, so every event maps to a letter.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = navigators.size();
        if (count == 0 || listener == null) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * count);
        index = Math.max(0, Math.min(count - 1, index));
        String letter = navigators.get(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touchedIndex = index;
                listener.onTouchingStart(letter);
                listener.onTouchingLetterChanged(letter);
                break;
            case MotionEvent.ACTION_MOVE:
                if (index != touchedIndex) {
                    touchedIndex = index;
                    listener.onTouchingLetterChanged(letter);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                listener.onTouchingEnd(letter);
                break;
        }
        return true;
    }
}
