// Stand-in for material-intro-screen's IViewTranslation: moves a view by a 0..1 scroll fraction.
package com.agency.tango.materialintroscreen.animations;

import android.view.View;

public interface IViewTranslation {
    void translate(View view, float percentage);
}
