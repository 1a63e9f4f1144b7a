package com.evritro.whyca.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Collapses the host's app bar when the page is scrolled down and expands it when scrolled up or
 * back at the top, as the WebView does no nested scrolling. For Instagram and Twitter with a pager
 * it also gives the pager a bottom padding as tall as the expanded bar (toolbar 56dp, tabs 48dp,
 * the messenger row 48dp if it was visible when the tab was made), the part the bar pushes off
 * screen. The callbacks return false, so the WebView still scrolls.
 */
public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private final CustomWebView webView;
    private final AppBarLayout appBarLayout;
    private final ViewPager viewPager;
    private final boolean padPager;
    private final int expandedBarDp;
    private boolean expanded = true;

    // The context is not needed: sizes come from the pager's own context.
    public CustomGestureDetector(Context context, CustomWebView webView, AppBarLayout appBarLayout,
                                 String site, ViewPager viewPager, int detayLinearVisibility) {
        this.webView = webView;
        this.appBarLayout = appBarLayout;
        this.viewPager = viewPager;
        padPager = viewPager != null && ("Instagram".equals(site) || "Twitter".equals(site));
        expandedBarDp = detayLinearVisibility == View.VISIBLE ? 152 : 104;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        follow(distanceY);
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        follow(-velocityY);
        return false;
    }

    // fingerUp is positive while the finger moves up, i.e. the page scrolls down.
    private void follow(float fingerUp) {
        if (fingerUp > 0 && webView.getScrollY() > 0) {
            setExpanded(false);
        } else if (fingerUp < 0 || webView.getScrollY() == 0) {
            setExpanded(true);
        }
    }

    private void setExpanded(boolean expand) {
        if (expand == expanded) {
            return;
        }
        expanded = expand;
        appBarLayout.setExpanded(expand, true);
        if (padPager) {
            viewPager.setPadding(0, 0, 0, expand ? WhycaUtils.dpToPx(viewPager.getContext(), expandedBarDp) : 0);
        }
    }
}
