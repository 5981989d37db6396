/*
 * Combines a SwipeRefreshLayout-driven RecyclerView with an empty-state area made of a hint text
 * (drawable on top), an action button and their container. Views are found by id in
 * onFinishInflate, so every method needs inflation done first. A screen first calls initRefresh or
 * initGridRefresh to attach a layout manager and refresh listener, then uses setRefreshing or
 * stopRefreshing to drive the spinner. Empty results go through showEmptyWithButton or
 * showEmptyWithoutButton, which hide the refresh area and show the empty area. Nothing here
 * restores the list afterwards; callers do that with the visibility setters.
 */
package com.brarolia.xzpcj.ui.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.SystemConfig;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.DensityUtils;
import com.brarolia.xzpcj.util.ShapeUtils;

/**
 * 带刷新
 */

public class PublicSwipeRecyclerView extends FrameLayout {
    TextView emptyText;

    SwipeRefreshLayout refreshLayout;

    RecyclerView recyclerView;

    TextView emptyButton;

    RelativeLayout emptyLayout;
    /**
     * Used by initRefresh to create its LinearLayoutManager.
     */
    Context context;

    public PublicSwipeRecyclerView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PublicSwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PublicSwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 添加分隔线
     */
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.recyclerView.addItemDecoration(itemDecoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        this.recyclerView.addOnScrollListener(listener);
    }

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        // Only resets the spinner when it is actually spinning, so repeated calls are harmless.
        if (isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    /**
     * 初始化正常刷新类布局
     *
     * @param refreshListener 刷新监听
     */
    public void initRefresh(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        // Same four spinner colours as initGridRefresh; change both together to keep them in step.
        refreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // False makes RecyclerView re-measure itself when adapter contents change, for lists whose
        // height follows their items.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(refreshListener);   //设置刷新监听
    }

    /**
     * 初始化网格式刷新布局
     *
     * @param refreshListener 刷新监听
     * @param manager         GridLayoutManager对象(需要自己定义)
     */
    public void initGridRefresh(GridLayoutManager manager, SwipeRefreshLayout.OnRefreshListener refreshListener) {
        // Span count and span lookup come entirely from the caller's manager; only colours, sizing
        // and the listener are set here.
        refreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(manager);
        refreshLayout.setOnRefreshListener(refreshListener);   //设置刷新监听
    }

    /**
     * 返回刷新状态
     *
     * @return true-正在刷新 false-没有刷新
     */
    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public void showEmptyWithButton(int res, String hint) {
        setRefreshLayoutVisibility(GONE);
        // The resource id goes in the top slot, so the image sits above the hint; 0 leaves no
        // drawable.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
        emptyText.setText(hint);
        setEmptyViewVisibility(VISIBLE);
        // Clears any click listener set through setEmptyViewOnClick, so in this mode only the
        // button reacts to taps.
        emptyText.setOnClickListener(null);
        setEmptyBtnViewVisibility(VISIBLE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Unlike the button variant, this keeps any click listener on the hint text, so the text
     * itself can serve as the retry target.
     */
    public void showEmptyWithoutButton(int res, String hint) {
        setRefreshLayoutVisibility(GONE);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
        emptyText.setText(hint);
        setEmptyViewVisibility(VISIBLE);
        setEmptyBtnViewVisibility(GONE);
    }

    public void adjustRefreshMargins() {
        // The cast to FrameLayout.LayoutParams holds only while the refresh layout's parent is a
        // FrameLayout; other parent types would throw ClassCastException. Only top, left and right
        // get 15 dp, and the bottom margin is left as it was.
        LayoutParams params = (LayoutParams) refreshLayout.getLayoutParams();
        params.topMargin = DensityUtils.dp2px(15);
        params.leftMargin = DensityUtils.dp2px(15);
        params.rightMargin = DensityUtils.dp2px(15);
        refreshLayout.setLayoutParams(params);
    }

    private int loadState;
    SystemConfig config;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button is the view with id public_empty_view_tv, and the hint text is
        // public_empty_view; the other widget uses public_empty_view_tv for its text.
        emptyText = findViewById(R.id.public_empty_view);
        refreshLayout = findViewById(R.id.public_recyclerview_srl);
        recyclerView = findViewById(R.id.public_recyclerview_rv);
        emptyButton = findViewById(R.id.public_empty_view_tv);
        emptyLayout = findViewById(R.id.public_empty_view_rl);
        // Text, button and container all start hidden, so the refresh area is the only thing
        // visible at first.
        emptyText.setVisibility(GONE);
        emptyButton.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);
        // Lets link spans in a hint be tapped, and the transparent highlight stops a coloured
        // flash on the pressed span.
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
        emptyText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        ShapeUtils.setShapeBackground(emptyButton, 0, 0, 25, R.color.color_399fff);
    }

    public void setEmptyBtnViewVisibility(int visibility) {
        emptyButton.setVisibility(visibility);
    }

    public void setEmptyViewBtnOnClick(OnViewClickListener listener) {
        if (listener != null) {
            ClickUtils.setOnClick(emptyButton, listener);
        }
    }

    public void setEmptyViewOnClick(OnViewClickListener listener) {
        if (listener != null) {
            ClickUtils.setOnClick(emptyText, listener);
        }
    }

    /**
     * Text and container are always shown or hidden together; the button has its own setter.
     */
    public void setEmptyViewVisibility(int visibility) {
        emptyText.setVisibility(visibility);
        emptyLayout.setVisibility(visibility);
    }

    /**
     * 内边距作用在RecyclerView上
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding goes only to the inner list, never to this FrameLayout. The frame, refresh
        // spinner and empty view therefore ignore it.
        recyclerView.setPadding(left, top, right, bottom);
    }

    public void setRecyclerViewAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setRecyclerViewVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    /**
     * Disabling only stops the pull gesture; the list stays visible and scrollable.
     */
    public void setRefreshEnable(boolean enable) {
        refreshLayout.setEnabled(enable);
    }

    public void setRefreshLayoutVisibility(int visibility) {
        refreshLayout.setVisibility(visibility);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    OnViewClickListener clickListener;


}
