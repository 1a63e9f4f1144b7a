// Stand-in for the toggleimagebutton library's ToggleImageButton: a checkable image button, checked unless set otherwise.
package net.colindodd.toggleimagebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

// The image comes from the layout (android:button or android:background); off is shown faded.
public class ToggleImageButton extends CompoundButton {
    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "checked") == null) {
            setChecked(true);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setAlpha(checked ? 1f : 0.35f);
    }
}
