/*
 * Lists the user's prize drafts ten per page, with pull-to-refresh and load-more, and lets each
 * draft be opened, edited or deleted. loadPrizes sets the page and the isLoadMore and isReset
 * flags, then asks CaoGaoListPresenter for that page. The request callbacks then use those flags
 * to update the list, the empty view and the refresh spinner. A delete goes through a confirm
 * dialog whose code 157 reaches clear over RxBus, and a successful delete reloads from page one.
 * An RxBus event with code 183 also reloads the list.
 */
package com.brarolia.xzpcj.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.presenter.CaoGaoListPresenter;
import com.brarolia.xzpcj.presenter.DeletePrizePresenter;
import com.brarolia.xzpcj.common.adapter.PrizeAdapter;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.util.ToastUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.widget.MySwipeRefresh;
import com.brarolia.xzpcj.ui.widget.PublicTitle;
import com.brarolia.xzpcj.ui.widget.LoadMoreHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 草稿箱
 */

public class PrizeCaoGaoActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {

    MySwipeRefresh refreshLayout;
    RecyclerView prizeRecycler;
    NestedScrollView emptyScroll;
    TextView emptyView;
    PublicTitle titleBar;
    PrizeAdapter prizeAdapter;
    LoadMoreHelper loadMoreListener;
    boolean loadingMore;
    /**
     * Becomes true once a load-more page returns fewer than 10 items; it reaches the adapter
     * negated, as canLoadMore.
     */
    boolean noMoreData;
    CaoGaoListPresenter listPresenter;
    DeletePrizePresenter deletePresenter;
    /**
     * Items shown so far. A full load replaces this reference with the presenter's list, and later
     * load-more pages are appended to that same list object.
     */
    List<Prize> prizes = new ArrayList<>();
    /**
     * One-based page number sent as "page". It is incremented before each load-more request and
     * stepped back when that page comes back empty.
     */
    int page = 1;
    /**
     * Set by each loadPrizes call: true when this request is a load-more that appends a page, not
     * a pull-to-refresh.
     */
    boolean isLoadMore = false;
    boolean isReset = false;
    /**
     * Passed to the presenters; the callbacks compare against these tags to tell list results from
     * delete results.
     */
    String listTag = "PrizeCaoGaoListPresenter";
    String deleteTag = "DelPrizeCaoGaoPresenter";
    private Bundle reenterExtras;
    private View pendingView;
    /**
     * Draft from the most recent item click. clear reads it when code 157 arrives to know which
     * draft to delete.
     */
    private Prize selectedPrize;
    private int resultCode;
    private ConfirmDialog confirmDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    /**
     * For the row ids caogao_rl, del_tv and edit_tv, obj must be the tapped row's Prize, as the
     * casts require. A tap on the empty view reloads page one.
     */
    @Override
    public void onViewClick(View v, Object obj) {
        int id = v.getId();
        if (id == R.id.public_empty_view) {
            onRefresh();
        } else if (id == R.id.caogao_rl) {
            selectedPrize = (Prize) obj;
            Intent intent = new Intent(this, PrizeDetailActivity.class);
            intent.putExtra("prizeId", selectedPrize.getId());
            startActivity(intent);
        } else if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.del_tv) {
            selectedPrize = (Prize) obj;
            showConfirmDialog(157, "确定要删除该抽奖草稿吗？", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2", true);
        } else if (id == R.id.edit_tv) {
            selectedPrize = (Prize) obj;
            Intent intent = new Intent(this, ReleasePrizeActivity.class);
            intent.putExtra("prize", selectedPrize);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        loadPrizes(false, false);
    }

    /**
     * The tag is not checked, so the spinner shows for delete requests as well as list requests.
     * onLoadMore reads this spinner to avoid overlapping list requests.
     */
    @Override
    public void onRequestStart(String tag) {
        refreshLayout.setRefreshing(true);

    }

    @RxSubscribe(code = 157, observeOnThread = EventThread.MAIN)
    public void clear(String tag) {
        deletePresenter.request(selectedPrize.getId());
    }

    /**
     * A failed first page shows the empty view. A failed load-more keeps the list, shows the
     * message and turns load-more off until the next full load re-enables it in loadPrizes. A
     * failed delete only shows the message.
     */
    @Override
    public void onRequestError(String tag, String errorCode, String errorMsg) {
        if (!isFinishing()) {
            if (TextUtils.equals(tag, listTag)) {
                if (!isLoadMore) {
                    showEmptyView(tag);
                } else {
                    loadMoreListener.setLoadMoreEnabled(false);
                    showToast(errorMsg);

                }
            } else {
                showToast(errorMsg);

            }
        }
    }

    @Override
    public void onRequestFinish(String tag) {
        refreshLayout.setRefreshing(false);

    }

    @Override
    public void onRequestSuccess(String tag, Object data) {
        if (!isFinishing()) {
            if (TextUtils.equals(tag, listTag)) {
                // A null result is treated as an empty page.
                List<Prize> list = data == null ? new ArrayList<>() : (List<Prize>) data;
                if (list == null || list.isEmpty()) {
                    if (!isLoadMore) {
                        showEmptyView(tag);
                        return;
                    } else {
                        // Undoes the page++ from loadPrizes, so the next load-more asks for the
                        // same page again. For example, if page 3 is empty, page returns to 2 and
                        // the next load-more requests 3.
                        page--;
                    }
                }

                // Example: a load-more returning 4 items sets this to true, so canLoadMore becomes
                // false. A full load never sets it, even when it returns fewer than 10 items.
                noMoreData = (list != null && list.size() < 10) && (isLoadMore);
                // isReset is always false from every call site, so load-more appends to the
                // list and a full load replaces it.
                if (isLoadMore && !isReset) {
                    prizes.addAll(list);
                } else {
                    prizes = list;
                }
                // This flag varies only on page 1, where a first page of 7 gives false and a first
                // page of 10 gives true. Later pages always pass true and rely on canLoadMore
                // instead.
                boolean hasMore = page == 1 ? list.size() >= 10 : true;
                showPrizes(prizes, isLoadMore, false, hasMore, !noMoreData);
            } else if (TextUtils.equals(deleteTag, tag)) {
                ToastUtils.show("删除成功", R.mipmap.login_success_icon, 34);
                onRefresh();

            }
        }
    }

    /**
     * Order matters here. Both presenters and loadMoreListener must exist before the first
     * loadPrizes call, because it calls both.
     */
    @Override
    public void initData() {
        titleBar.setTitleTv("抽奖草稿箱");
        listPresenter = new CaoGaoListPresenter(listTag, this);
        deletePresenter = new DeletePrizePresenter(deleteTag, this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        prizeAdapter = new PrizeAdapter(this, this, false);
        // Starts a load-more only while the spinner is off, so scrolling during a refresh or
        // another page load does not send an overlapping list request.
        loadMoreListener = new LoadMoreHelper(true) {
            @Override
            public void onLoadMore() {
                if (!refreshLayout.isRefreshing()) {
                    loadPrizes(true, false);
                }
            }
        };
        prizeRecycler.addOnScrollListener(loadMoreListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        prizeRecycler.setHasFixedSize(false);
        prizeRecycler.setLayoutManager(manager);
        prizeRecycler.setAdapter(prizeAdapter);
        loadPrizes(false, false);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);

    }

    /**
     * Registers with RxBus so that codes 157 and 183 reach this activity, and binds the views that
     * initData uses.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        refreshLayout = findViewById(R.id.myswiperefresh);
        prizeRecycler = findViewById(R.id.attention_rv);
        emptyScroll = findViewById(R.id.nestedscrollview_empty);
        emptyView = findViewById(R.id.public_empty_view);
        titleBar = findViewById(R.id.public_title_fl);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        reenterExtras = new Bundle(data.getExtras());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @RxSubscribe(code = 183, observeOnThread = EventThread.MAIN)
    public void refreshList(String tag) {
        onRefresh();
    }

    /**
     * The flags are stored in fields because the result arrives later in onRequestSuccess or
     * onRequestError, which read them; a second call before then overwrites them. When more is
     * true the page advances. When both are false, loading restarts at page 1 and load-more is
     * re-enabled. When only reset is true, the current page is requested again.
     */
    private void loadPrizes(boolean more, boolean reset) {
        isLoadMore = more;
        isReset = reset;
        if (more) {
            page++;

        } else if (!reset) {
            page = 1;
            loadMoreListener.setLoadMoreEnabled(true);
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", "10");
        listPresenter.getList(map);
    }

    /**
     * Hides the whole refresh layout, so pull-to-refresh is not available while the list is empty.
     * Instead, the empty text is made clickable and a tap reloads the list through onViewClick.
     */
    public void showEmptyView(String tag) {
        emptyView.setText("暂时还没有草稿");
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_caogao, 0, 0);
        emptyScroll.setVisibility(View.VISIBLE);
        ClickUtils.setOnClick(emptyView, this);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * Reverses showEmptyView's visibility and hands the adapter the whole accumulated list along
     * with the paging flags.
     */
    private void showPrizes(List<Prize> prizes, boolean more, boolean toTop, boolean hasMore, boolean canLoadMore) {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyScroll.setVisibility(View.GONE);
        prizeAdapter.setData(prizes, more, toTop, hasMore, canLoadMore);
    }


    /**
     * Same guard as in PrivateActivity's showDialog, but cancelable is chosen by the caller and
     * the dialog's title visibility is left unchanged.
     */
    public void showConfirmDialog(int dialogCode, String tips, String leftBtnText, String rightBtnText, Object obj, boolean cancelable) {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, dialogCode, tips, leftBtnText, rightBtnText, cancelable);
            confirmDialog.setData(obj);
            confirmDialog.show();
        }
    }
}
