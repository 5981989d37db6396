/*
 * Decides per gesture whether pull-to-refresh may intercept. On down it records the start point;
 * once movement passes the touch slop and is wider than it is tall, it refuses interception until
 * up or cancel, so the child keeps the gesture.
 */
package com.brarolia.xzpcj.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新布局: a SwipeRefreshLayout that leaves sideways drags to its children (pagers,
 * horizontal lists), starting a refresh only on a drag that is mostly downwards.
 */
public class MySwipeRefresh extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX;
    private float startY;
    /**
     * Stays true for the rest of the gesture once set, so a later downward turn cannot start a
     * refresh.
     */
    private boolean horizontalDrag;

    public MySwipeRefresh(@NonNull Context context) {
        this(context, null);
    }

    public MySwipeRefresh(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                // Each new gesture starts undecided; super still sees the down, so its own
                // tracking begins.
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // For example, with a slop of 8 px, dx 20 and dy 5 marks the drag as horizontal,
                // while dx 6 leaves the decision to super.
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDrag = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
