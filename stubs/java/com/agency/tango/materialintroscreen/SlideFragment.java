// Stand-in for material-intro-screen's SlideFragment: one intro slide, an image and a title on a background colour.
package com.agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlideFragment extends Fragment {
    static final String BACKGROUND_COLOR = "background_color", BUTTONS_COLOR = "buttons_color",
            IMAGE = "image", TITLE = "title";

    /**
     * Unlike the library's slide, which can also show a description and ask for permissions, this
     * stub draws only the image and title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (args.getInt(BACKGROUND_COLOR) != 0) {
            layout.setBackgroundColor(ContextCompat.getColor(getContext(), args.getInt(BACKGROUND_COLOR)));
        }
        if (args.getInt(IMAGE) != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(args.getInt(IMAGE));
            image.setAdjustViewBounds(true);
            layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));
        }
        TextView title = new TextView(getContext());
        title.setText(args.getString(TITLE));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        layout.addView(title);
        return layout;
    }
}
