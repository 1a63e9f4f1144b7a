/*
 * Gives a showcase view the on-screen point of a toolbar action item by finding that item's view
 * and delegating to ViewTarget.
 */
package com.evritro.whyca.utils;

import android.graphics.Point;
import android.support.annotation.IdRes;
import android.support.v7.widget.Toolbar;

import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Target representing an action item on a Toolbar.
 */
public class ToolbarActionItemTarget implements Target {
    private final Toolbar toolbar;
    private final int menuItemId;

    public ToolbarActionItemTarget(Toolbar toolbar, @IdRes int menuItemId) {
        this.toolbar = toolbar;
        this.menuItemId = menuItemId;
    }

    @Override
    public Point getPoint() {
        // The view is looked up on each call, not in the constructor, so the item only needs to
        // exist when the point is requested.
        ViewTarget viewTarget = new ViewTarget(toolbar.findViewById(menuItemId));
        return viewTarget.getPoint();
    }
}
