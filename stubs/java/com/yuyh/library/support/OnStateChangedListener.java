// Stand-in for EasyGuide's OnStateChangedListener: told when the guide is shown and dismissed.
package com.yuyh.library.support;

public interface OnStateChangedListener {
    void onShow();
    void onDismiss();
}
