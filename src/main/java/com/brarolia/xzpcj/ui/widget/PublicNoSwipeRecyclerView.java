/*
 * Wraps a RecyclerView and an empty-state panel (image plus hint) in one frame, without
 * pull-to-refresh. The child views are not created here: onFinishInflate looks them up by id, so
 * the layout that uses this widget must contain them. Every other method uses those fields and
 * throws a NullPointerException if called before inflation finishes. Callers switch between the
 * list and the empty panel by hand; showEmpty hides the list, and only the visibility setters
 * bring it back.
 */
package com.brarolia.xzpcj.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.util.ClickUtils;

/**
 * 不带刷新
 */

public class PublicNoSwipeRecyclerView extends FrameLayout {
    TextView emptyText;

    ImageView emptyImage;

    RelativeLayout emptyLayout;

    RecyclerView recyclerView;
    /**
     * Kept only so initLayoutManager can build a LinearLayoutManager.
     */
    Context context;

    public PublicNoSwipeRecyclerView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PublicNoSwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PublicNoSwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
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
     * 初始化RecyclerView的LayoutManager
     */
    public void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Fixed size tells RecyclerView that adapter changes don't alter its own bounds, so it can
        // skip re-measuring itself; the refreshable variant sets false instead.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Fills in the empty panel and hides the list; it does not undo itself, so after data arrives
     * call setRecyclerViewVisibility(VISIBLE) and setEmptyViewVisibility(GONE).
     */
    public void showEmpty(int res, String hint) {
        emptyImage.setImageResource(res);
        emptyText.setText(hint);
        recyclerView.setVisibility(GONE);
        setEmptyViewVisibility(VISIBLE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All four fields stay null until this lookup runs; an id missing from the layout leaves
        // its field null, and the setVisibility call below then fails for the empty layout.
        emptyText = findViewById(R.id.public_empty_view_tv);
        emptyImage = findViewById(R.id.public_empty_view_iv);
        emptyLayout = findViewById(R.id.empty_rl);
        recyclerView = findViewById(R.id.public_recyclerview_rv);
        // Empty panel starts hidden so the list shows by default.
        emptyLayout.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setEmptyViewOnClick(OnViewClickListener listener) {
        // A null listener is ignored rather than clearing a listener set earlier.
        if (listener != null) {
            ClickUtils.setOnClick(emptyLayout, listener);
        }
    }

    public void setEmptyViewVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    public void setRecyclerViewAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setRecyclerViewVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }
}
