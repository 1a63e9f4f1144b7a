// Stand-in for the bubbles library's BubbleLayout: a chat-head overlay that can be dragged, tapped or dropped on the trash.
package com.txusballesteros.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    BubblesManager manager;
    private boolean shouldStickToWall;
    private OnBubbleRemoveListener onBubbleRemoveListener;
    private OnBubbleClickListener onBubbleClickListener;
    private float downRawX, downRawY;
    private int downX, downY;
    private boolean dragging;

    public BubbleLayout(Context context) { super(context); }

    public BubbleLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setShouldStickToWall(boolean shouldStickToWall) { this.shouldStickToWall = shouldStickToWall; }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) { onBubbleRemoveListener = listener; }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) { onBubbleClickListener = listener; }

    // The whole bubble takes the touches: a drag moves its window, a tap is a click.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (manager == null || !(getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return super.dispatchTouchEvent(event);
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params.x;
                downY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX, dy = event.getRawY() - downRawY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    dragging = true;
                    manager.showTrash();
                }
                if (dragging) {
                    params.x = downX + (int) dx;
                    params.y = downY + (int) dy;
                    manager.updateBubble(this, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is any touch that never moved past the touch slop, however long it was
                // held; the library instead counts a release that comes soon after the press as
                // the click.
                if (!dragging) {
                    if (onBubbleClickListener != null) onBubbleClickListener.onBubbleClick(this);
                    break;
                }
                dragging = false;
                BubblesManager m = manager;
                boolean onTrash = m.isOverTrash(params, getWidth(), getHeight());
                m.hideTrash();
                if (onTrash) {
                    m.removeBubble(this);
                    if (onBubbleRemoveListener != null) onBubbleRemoveListener.onBubbleRemoved(this);
                } else if (shouldStickToWall) {
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // The bubble jumps straight to the nearer side edge, where the library
                    // animates the move. Example: on a 1080-pixel screen, a 100-wide bubble at x
                    // 400 has its centre at 450, which is under 540, so x becomes 0.
                    params.x = params.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
                    m.updateBubble(this, params);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) manager.hideTrash();
                dragging = false;
                break;
        }
        return true;
    }

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleLayout bubble);
    }

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }
}
