package com.brarolia.xzpcj.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brarolia.xzpcj.R;

/**
 * 公共标题栏 (R.id.public_title_fl in every screen's layout): a left TextView
 * (R.id.public_title_left) showing a back icon, a centred title, and a right TextView
 * (R.id.public_title_right) that stays hidden until it is given text or shown.
 * Until a screen sets its own click listener on the left view, tapping it finishes the activity.
 */
public class PublicTitle extends FrameLayout {

    private TextView leftTv;
    private TextView titleTv;
    private TextView rightTv;
    private boolean rightShown;

    public PublicTitle(@NonNull Context context) {
        this(context, null);
    }

    public PublicTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublicTitle(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true: the layout's views become children of this bar, which the
        // findViewById calls rely on.
        LayoutInflater.from(context).inflate(R.layout.widget_public_title, this, true);
        leftTv = findViewById(R.id.public_title_left);
        titleTv = findViewById(R.id.public_title_tv);
        rightTv = findViewById(R.id.public_title_right);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.widget_title_height));
        // Keeps a background set in XML; the white is only a default.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffffff));
        }
        // Default back action. A screen replaces it by setting its own listener on getLeftIv().
        leftTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    public void setTitleTv(String title) {
        titleTv.setText(title);
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    /**
     * The left (back) view; a TextView so that it can carry text such as "取消" as well as the icon.
     */
    public TextView getLeftIv() {
        return leftTv;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    /**
     * Sets the left icon; iconRes 0 removes it. sizeDp is the icon's edge in dp, 0 for its own size.
     */
    public void setLeftIcon(int iconRes, int sizeDp) {
        setStartIcon(leftTv, iconRes, sizeDp);
        refresh();
    }

    /**
     * Sets the left text and the icon before it (iconRes 0: no icon).
     */
    public void setLeftText(int iconRes, String text) {
        leftTv.setText(text);
        setStartIcon(leftTv, iconRes, 0);
        refresh();
    }

    /**
     * Sets the right icon; iconRes 0 removes it. sizeDp is the icon's edge in dp, 0 for its own size.
     */
    public void setRightImage(int iconRes, int sizeDp) {
        setStartIcon(rightTv, iconRes, sizeDp);
        refresh();
    }

    /**
     * Sets the right text and the icon before it (iconRes 0: no icon), and shows the right view.
     */
    public void setRightText(int iconRes, String text) {
        rightTv.setText(text);
        setStartIcon(rightTv, iconRes, 0);
        // Sticky: nothing here clears rightShown, so the right view stays visible even if its text
        // and icon are later removed.
        rightShown = true;
        refresh();
    }

    public void showRightTv() {
        rightShown = true;
        rightTv.setVisibility(VISIBLE);
    }

    /**
     * Background colour from a colour resource.
     */
    public void setBackground(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Shows each side that has something to show (text or icon; the right side also once shown)
     * and hides the other, then lays the bar out again.
     */
    public void refresh() {
        leftTv.setVisibility(hasContent(leftTv) ? VISIBLE : GONE);
        rightTv.setVisibility(rightShown || hasContent(rightTv) ? VISIBLE : GONE);
        // Visibility and icon size change the bar's layout.
        requestLayout();
        invalidate();
    }

    private static boolean hasContent(TextView view) {
        if (!TextUtils.isEmpty(view.getText())) {
            return true;
        }
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null) {
                return true;
            }
        }
        return false;
    }

    private void setStartIcon(TextView view, int iconRes, int sizeDp) {
        Drawable icon = null;
        if (iconRes != 0) {
            icon = ContextCompat.getDrawable(getContext(), iconRes);
        }
        // No drawable for 0, or when ContextCompat.getDrawable gives null, so the icon is removed.
        if (icon != null) {
            // setCompoundDrawables uses the bounds as given, so they must be set. sizeDp 24 at
            // density 3 gives 72 px.
            if (sizeDp > 0) {
                int size = Math.round(sizeDp * getResources().getDisplayMetrics().density);
                icon.setBounds(0, 0, size, size);
            } else {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
        }
        view.setCompoundDrawables(icon, null, null, null);
    }

    private static Activity findActivity(Context context) {
        // A view's context may wrap the activity (for example a theme wrapper), so the chain is
        // unwrapped. An application context gives null and the tap does nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
