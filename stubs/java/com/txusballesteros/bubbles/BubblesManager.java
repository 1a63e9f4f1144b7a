// Stand-in for the bubbles library's BubblesManager: shows bubbles and the trash as overlay windows.
package com.txusballesteros.bubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class BubblesManager {
    private final Context context;
    private final int trashLayoutResourceId;
    private final WindowManager windowManager;
    private final List<BubbleLayout> bubbles = new ArrayList<>();
    private View trashView;
    private boolean trashShown;

    private BubblesManager(Context context, int trashLayoutResourceId) {
        this.context = context;
        this.trashLayoutResourceId = trashLayoutResourceId;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    // Only inflates the trash; no window is added until a bubble is shown or dragged, so this is
    // safe without the overlay permission.
    public void initialize() {
        // The library's initialize() binds its BubblesService, which then owns the windows; here
        // nothing is bound and the manager adds and removes the windows itself.
        if (trashView == null && trashLayoutResourceId != 0) {
            trashView = LayoutInflater.from(context).inflate(trashLayoutResourceId, null);
        }
    }

    public void addBubble(BubbleLayout bubble, int x, int y) {
        if (bubbles.contains(bubble)) return;
        WindowManager.LayoutParams params = overlayParams(Gravity.TOP | Gravity.LEFT);
        params.x = x;
        params.y = y;
        bubble.manager = this;
        // The window is added at once, while the library passes a bubble on only after its service
        // is bound and ignores addBubble before then.
        windowManager.addView(bubble, params);
        bubbles.add(bubble);
    }

    // A bubble that is not shown is left alone.
    public void removeBubble(BubbleLayout bubble) {
        if (bubbles.remove(bubble)) {
            windowManager.removeView(bubble);
            bubble.manager = null;
        }
    }

    public void recycle() {
        for (BubbleLayout bubble : new ArrayList<>(bubbles)) removeBubble(bubble);
        hideTrash();
        trashView = null;
    }

    void updateBubble(BubbleLayout bubble, WindowManager.LayoutParams params) {
        if (bubbles.contains(bubble)) windowManager.updateViewLayout(bubble, params);
    }

    void showTrash() {
        if (trashView == null || trashShown) return;
        WindowManager.LayoutParams params = overlayParams(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowManager.addView(trashView, params);
        trashShown = true;
    }

    void hideTrash() {
        if (!trashShown) return;
        windowManager.removeView(trashView);
        trashShown = false;
    }

    // The bubble (window at params.x/y, TOP|LEFT) overlaps the trash at the bottom centre.
    boolean isOverTrash(WindowManager.LayoutParams params, int width, int height) {
        if (!trashShown) return false;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int trashWidth = trashView.getWidth(), trashHeight = trashView.getHeight();
        if (trashWidth == 0 || trashHeight == 0) {
            trashView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            trashWidth = trashView.getMeasuredWidth();
            trashHeight = trashView.getMeasuredHeight();
        }
        int left = (metrics.widthPixels - trashWidth) / 2, top = metrics.heightPixels - trashHeight;
        return Rect.intersects(new Rect(left, top, left + trashWidth, top + trashHeight),
                new Rect(params.x, params.y, params.x + width, params.y + height));
    }

    @SuppressWarnings("deprecation")
    private static WindowManager.LayoutParams overlayParams(int gravity) {
        // targetSdkVersion 25: TYPE_PHONE is the overlay type for this target.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    public static class Builder {
        private final Context context;
        private int trashLayoutResourceId;

        public Builder(Context context) { this.context = context; }

        public Builder setTrashLayout(int trashLayoutResourceId) {
            this.trashLayoutResourceId = trashLayoutResourceId;
            return this;
        }

        public BubblesManager build() { return new BubblesManager(context, trashLayoutResourceId); }
    }
}
