/*
 * Builds an endless picture pager with an optional dot row on a FrameLayout. The ViewPager fills
 * the frame and the dot row sits bottom-centre; both read the shared images list, which setImages
 * only fills, while start() builds the adapter and the dots from it. One Runnable, posted on this
 * view, turns a page each delayTime and reposts itself; touches, attach and detach remove or
 * repost it, and each page change relights the dots.
 */
package com.brarolia.xzpcj.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarolia.xzpcj.R;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: pages of pictures that the given ImageLoader loads, swiped by hand or turned every
 * setDelayTime milliseconds while auto play is on (paused while a finger is down), endlessly.
 * Configure with setBannerStyle / setImageLoader / setImages / isAutoPlay / setDelayTime, then
 * start().
 */
public class Banner extends FrameLayout {

    /** setBannerStyle: a row of dots, the current page's dot lit. */
    private static final int STYLE_DOTS = 1;
    /** Copies of the list the pager can travel through before it runs out (it starts midway). */
    private static final int LOOPS = 200;

    private final ViewPager pager;
    private final LinearLayout dots;
    /**
     * Read live by the adapter, the dot code and the timer.
     */
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private int style = STYLE_DOTS;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    /**
     * Set by start(); before it, attaching to a window or lifting a finger starts no auto play.
     */
    private boolean started;

    /**
     * Reposts itself only while auto play is on and there are at least two pictures, so turning
     * auto play off ends the loop at its next tick.
     */
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1 && autoPlay) {
                // Smooth scroll to the next position fires onPageSelected, which relights the
                // dots; with 3 pictures the pager has 600 pages and starts at 300, so 300 turns
                // remain before the last one.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(@NonNull Context context) {
        this(context, null);
    }

    public Banner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // Views without an id are skipped when the hierarchy saves and restores its state.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(10);
        addView(dots, dotsParams);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the repeated page back to a picture via position % count.
                showIndicator(position);
            }
        });
        // The list is still empty here, so no dots are built and the row is hidden.
        updateIndicatorViews();
    }

    /**
     * 0: no indicator, 1: dots.
     */
    public void setBannerStyle(int style) {
        this.style = style;
        // The rebuilt dots get their colours at the next showIndicator, from start() or a page
        // change.
        updateIndicatorViews();
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * The pictures, anything the ImageLoader takes (URLs, files, resource ids).
     */
    public void setImages(List<?> imageList) {
        images.clear();
        if (imageList != null) {
            images.addAll(imageList);
        }
    }

    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Milliseconds each page shows while auto playing.
     */
    public void setDelayTime(int delayTime) {
        // At least 100 ms: 50 becomes 100.
        this.delayTime = Math.max(delayTime, 100);
    }

    /**
     * Shows the pictures from the first one, and starts auto play if it is on.
     */
    public void start() {
        started = true;
        // Drops a pending turn so it cannot move the pager while the adapter is replaced.
        stopAutoPlay();
        pager.setAdapter(new ImageAdapter());
        int count = images.size();
        // Starts mid-range on the first picture: 3 pictures give 3 × 100 = 300, and 300 % 3 = 0,
        // leaving 300 pages each way; with 0 or 1 picture it stays at 0.
        pager.setCurrentItem(count > 1 ? count * (LOOPS / 2) : 0, false);
        updateIndicatorViews();
        // Lights the dot directly instead of relying on the listener for this first jump.
        showIndicator(pager.getCurrentItem());
        startAutoPlay();
    }

    private void startAutoPlay() {
        // Removing first keeps at most one pending turn.
        removeCallbacks(turnPage);
        if (started && autoPlay && images.size() > 1) {
            postDelayed(turnPage, delayTime);
        }
    }

    private void stopAutoPlay() {
        removeCallbacks(turnPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Down pauses the timer, up or cancel restarts it with a full delay; super still runs so
        // the pager gets the gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private void updateIndicatorViews() {
        int count = images.size();
        dots.removeAllViews();
        // Shown only with the dots style and at least two pictures; with one picture its single
        // dot is built but hidden.
        dots.setVisibility(style == STYLE_DOTS && count > 1 ? VISIBLE : GONE);
        if (style == STYLE_DOTS) {
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = dp(3);
                params.rightMargin = dp(3);
                dots.addView(dot, params);
            }
        }
    }

    private void showIndicator(int position) {
        int count = images.size();
        // Guards the modulo below against zero.
        if (count == 0) {
            return;
        }
        // For example, position 301 with 3 pictures lights dot 1, the second.
        int page = position % count;
        int on = ContextCompat.getColor(getContext(), R.color.color_ffffff);
        int off = ContextCompat.getColor(getContext(), R.color.widget_banner_dot_off);
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == page ? on : off);
            dots.getChildAt(i).setBackground(circle);
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 6 dp at density 2.625 is 15.75, giving 16 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = images.size();
            // One picture gives one page with no looping; 3 pictures give 600.
            return count > 1 ? count * LOOPS : count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The pager asks for positions only when getCount is above zero, so the size is never
            // 0 here.
            Object image = images.get(position % images.size());
            ImageView view;
            if (imageLoader != null) {
                // A loader may supply its own view; without one a plain centre-crop view is used
                // and nothing is loaded into it.
                view = imageLoader.createImageView(getContext());
            } else {
                view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), image, view);
            }
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are removed as the pager drops them and are not reused.
            container.removeView((View) object);
        }
    }
}
