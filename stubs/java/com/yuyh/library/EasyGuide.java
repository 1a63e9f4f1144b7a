// Stand-in for the EasyGuide library: dims the activity with a cut-out over highlighted views and shows tip views.
package com.yuyh.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yuyh.library.support.OnStateChangedListener;

import java.util.ArrayList;
import java.util.List;

public class EasyGuide {
    private final Activity activity;
    private final List<View> highlightViews;
    private final List<View> tipViews;
    private final List<int[]> tipPositions;
    private final List<RelativeLayout.LayoutParams> tipParams;
    private OnStateChangedListener onStateChangedListener;
    private GuideLayout guideLayout;

    private EasyGuide(Builder builder) {
        activity = builder.activity;
        highlightViews = builder.highlightViews;
        tipViews = builder.tipViews;
        tipPositions = builder.tipPositions;
        tipParams = builder.tipParams;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) { onStateChangedListener = listener; }

    public boolean isShowing() { return guideLayout != null; }

    // Covers the whole window (the decor view); tip views go at their screen coordinates.
    public void show() {
        if (guideLayout != null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] decorLocation = new int[2];
        decor.getLocationOnScreen(decorLocation);
        guideLayout = new GuideLayout(activity);
        for (int i = 0; i < tipViews.size(); i++) {
            RelativeLayout.LayoutParams params = tipParams.get(i);
            params.leftMargin = tipPositions.get(i)[0] - decorLocation[0];
            params.topMargin = tipPositions.get(i)[1] - decorLocation[1];
            guideLayout.addView(tipViews.get(i), params);
        }
        guideLayout.setOnClickListener(v -> dismiss());
        decor.addView(guideLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (onStateChangedListener != null) onStateChangedListener.onShow();
    }

    public void dismiss() {
        if (guideLayout == null) return;
        ((ViewGroup) guideLayout.getParent()).removeView(guideLayout);
        guideLayout.removeAllViews();
        guideLayout = null;
        if (onStateChangedListener != null) onStateChangedListener.onDismiss();
    }

    // Draws the dim around each highlighted view's rectangle, leaving it clear.
    private class GuideLayout extends RelativeLayout {
        private final Paint dimPaint = new Paint();

        GuideLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            dimPaint.setColor(0xB3000000);
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void onDraw(Canvas canvas) {
            int[] own = new int[2], loc = new int[2];
            getLocationOnScreen(own);
            canvas.save();
            for (View v : highlightViews) {
                v.getLocationOnScreen(loc);
                int l = loc[0] - own[0], t = loc[1] - own[1];
                canvas.clipRect(l, t, l + v.getWidth(), t + v.getHeight(), Region.Op.DIFFERENCE);
            }
            canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
            canvas.restore();
        }
    }

    public static class Builder {
        private final Activity activity;
        private final List<View> highlightViews = new ArrayList<>();
        private final List<View> tipViews = new ArrayList<>();
        private final List<int[]> tipPositions = new ArrayList<>();
        private final List<RelativeLayout.LayoutParams> tipParams = new ArrayList<>();

        public Builder(Activity activity) { this.activity = activity; }

        // Every shape is drawn as the view's rectangle.
        public Builder addHightArea(View view, int shape) {
            highlightViews.add(view);
            return this;
        }

        public Builder addView(View view, int x, int y, RelativeLayout.LayoutParams params) {
            tipViews.add(view);
            tipPositions.add(new int[]{x, y});
            tipParams.add(params);
            return this;
        }

        public EasyGuide build() { return new EasyGuide(this); }
    }
}
