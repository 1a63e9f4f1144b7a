// Stand-in for material-intro-screen's MaterialIntroActivity: a pager of the added slides with back, next and finish buttons.
package com.agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.agency.tango.materialintroscreen.animations.IViewTranslation;

import java.util.ArrayList;
import java.util.List;

public abstract class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentStatePagerAdapter adapter;
    private Button backButton, nextButton, finishButton;
    private final ViewTranslationWrapper backButtonTranslationWrapper = new ViewTranslationWrapper();
    private boolean lastSlideAlphaExitTransition = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) { return slides.get(position); }

            @Override
            public int getCount() { return slides.size(); }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                backButtonTranslationWrapper.apply(position == 0 ? positionOffset : 1f);
            }

            @Override
            public void onPageSelected(int position) { updateButtons(); }
        });

        // The buttons switch slides without animation; a swipe scrolls, and the back button follows it.
        backButton = button("BACK");
        backButton.setOnClickListener(v -> {
            if (pager.getCurrentItem() > 0) pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        });
        nextButton = button("NEXT");
        nextButton.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1, false));
        finishButton = button("FINISH");
        finishButton.setOnClickListener(v -> onFinish());

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(backButton);
        buttons.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        buttons.addView(nextButton);
        buttons.addView(finishButton);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        backButtonTranslationWrapper.apply(0f);
        updateButtons();
    }

    private Button button(String text) {
        Button button = new Button(this);
        button.setId(View.generateViewId());
        button.setText(text);
        button.setBackgroundColor(0);
        return button;
    }

    // Back only past the first slide; next until the last one, where finish takes its place.
    // The buttons take the current slide's buttons colour.
    private void updateButtons() {
        int current = pager.getCurrentItem();
        boolean last = current >= slides.size() - 1;
        backButton.setEnabled(current > 0);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        finishButton.setVisibility(last ? View.VISIBLE : View.GONE);
        if (current < slides.size()) {
            Bundle args = slides.get(current).getArguments();
            int color = args == null ? 0 : args.getInt(SlideFragment.BUTTONS_COLOR);
            if (color != 0) {
                color = ContextCompat.getColor(this, color);
                backButton.setTextColor(color);
                nextButton.setTextColor(color);
                finishButton.setTextColor(color);
            }
        }
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * In the library this turns on a fade of the last slide as it is swiped away; this stub only
     * stores the flag, and nothing reads it.
     */
    public void enableLastSlideAlphaExitTransition(boolean enable) { lastSlideAlphaExitTransition = enable; }

    public ViewTranslationWrapper getBackButtonTranslationWrapper() { return backButtonTranslationWrapper; }

    /**
     * The library shows this message in a snackbar; this stub shows it as a long Toast, which is
     * what the tests read back.
     */
    public void showPermissionsNotGrantedError() {
        Toast.makeText(this, "The required permissions were not granted", Toast.LENGTH_LONG).show();
    }

    // Called by the finish button on the last slide.
    public void onFinish() {
    }

    public class ViewTranslationWrapper {
        private IViewTranslation enterTranslation;

        public void setEnterTranslation(IViewTranslation enterTranslation) {
            this.enterTranslation = enterTranslation;
            apply(pager == null || pager.getCurrentItem() == 0 ? 0f : 1f);
        }

        void apply(float percentage) {
            if (backButton == null) return;
            if (enterTranslation != null) enterTranslation.translate(backButton, percentage);
            else backButton.setAlpha(percentage);
        }
    }
}
