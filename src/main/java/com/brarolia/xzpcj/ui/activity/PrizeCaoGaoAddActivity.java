/*
 * Shows a paged list of prize drafts fetched through CaoGaoListPresenter, lets the user pick one
 * with a check control, and imports it through PrizeDetailPresenter when the title's right button
 * is tapped. Every list request goes through loadData, which sets page, isLoadMore and isReset.
 * onRequestSuccess later reads those same fields to decide whether to replace or extend prizes and
 * whether paging may go on. Responses are routed by the presenter tag strings. A successful import
 * posts the returned prize on RxBus under code 175 and closes the screen, and a search box adds a
 * content filter to requests while isSearching is true.
 */
package com.brarolia.xzpcj.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.presenter.CaoGaoListPresenter;
import com.brarolia.xzpcj.presenter.PrizeDetailPresenter;
import com.brarolia.xzpcj.common.adapter.PrizeAdapter;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.DensityUtils;
import com.brarolia.xzpcj.util.KeyboardUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.util.ToastUtils;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.ui.widget.LoadMoreHelper;
import com.brarolia.xzpcj.ui.widget.MySwipeRefresh;
import com.brarolia.xzpcj.ui.widget.PublicTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抽奖草稿箱
 */

public class PrizeCaoGaoAddActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {

    PublicTitle titleBar;
    RecyclerView recyclerView;
    MySwipeRefresh swipeRefresh;
    NestedScrollView emptyScrollView;
    TextView emptyView;

    RelativeLayout searchLayout;
    EditText searchEt;
    ImageView searchClearIv;

    PrizeAdapter adapter;

    LoadMoreHelper pageLoader;

    boolean pending;
    /**
     * Set in onRequestSuccess and true only after a load-more page returned fewer than 10 items;
     * it is passed inverted to the adapter as canLoadMore.
     */
    boolean noMoreData;

    /**
     * One-based page number sent to the server; loadData advances it for load-more and puts it
     * back to 1 for a fresh load.
     */
    int page = 1;
    private ConfirmDialog confirmDialog;
    /**
     * isLoadMore marks a load-more request. isReset keeps the current page number instead of
     * going back to 1.
     */
    boolean isLoadMore = false,//是加载更多
            isReset = false;//重置
    /**
     * The list last handed to the adapter; selection in onViewClick flips the check flags on these
     * same Prize objects.
     */
    List<Prize> prizes = new ArrayList<>();

    /**
     * Tags name which presenter a callback belongs to; onRequestSuccess and onRequestError compare
     * against them.
     */
    String listTag = "PrizeCaoGaoListPresenter";

    CaoGaoListPresenter listPresenter;

    String detailTag = "PrizeDetailPresenter";

    PrizeDetailPresenter importPresenter;

    /**
     * Draft chosen with the check control; it stays null until the first tap, and import is
     * refused while it is null.
     */
    private Prize selectedPrize;

    /**
     * When true, loadData sends the search text and showEmpty shows the no-search-result message
     * instead of the empty-drafts one.
     */
    private boolean isSearching = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prize_good_manager;
    }

    @Override
    public void initView(Bundle state) {
        adapter = new PrizeAdapter(this, this, true);
        titleBar = findViewById(R.id.public_title_fl);
        recyclerView = findViewById(R.id.people_rv);
        swipeRefresh = findViewById(R.id.myswiperefresh);
        emptyScrollView = findViewById(R.id.nestedscrollview_empty);
        emptyView = findViewById(R.id.public_empty_view);
        searchLayout = findViewById(R.id.search_rl);
        searchEt = findViewById(R.id.search_et);
        searchClearIv = findViewById(R.id.search_clear_iv);
        titleBar.setTitleTv("抽奖草稿箱");
        titleBar.showRightTv();
        titleBar.setRightText(0, "确定");
        titleBar.getRightTv().setTextSize(13);
        titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
        titleBar.getRightTv().setPadding(DensityUtils.dp2px(14.0f), DensityUtils.dp2px(8.0f), DensityUtils.dp2px(14.0f), DensityUtils.dp2px(8.0f));
        ShapeUtils.setShapeBackground(titleBar.getRightTv(), 0, 0, 3, R.color.color_f44c4c);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);
        // onRequestStart turns the refresh spinner on for every request, so isRefreshing() in
        // onLoadMore is also true while a list or import request is in flight, not only during a
        // user pull.
        pageLoader = new LoadMoreHelper(true) {

            @Override
            public void onLoadMore() {
                // Skips load-more while a pull-to-refresh is running, so a second request cannot
                // overwrite isLoadMore and page while the first is still in flight.
                if (!swipeRefresh.isRefreshing()) {
                    loadData(true, false);
                }
            }
        };
        recyclerView.addOnScrollListener(pageLoader);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        ShapeUtils.setShapeBackground(searchLayout, 0, 0, 4, R.color.color_ffffff);
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy.
        RxBus.getDefault().register(this);
        listPresenter = new CaoGaoListPresenter(listTag, this);
        importPresenter = new PrizeDetailPresenter(detailTag, this);
        // First load: page 1, no content filter.
        loadData(false, false);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(titleBar.getRightTv(), this);
        ClickUtils.setOnClick(searchClearIv, this);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is visible only while the box holds text.
                if (editable.length() > 0) {
                    searchClearIv.setVisibility(View.VISIBLE);
                } else {
                    searchClearIv.setVisibility(View.GONE);
                }
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Besides send and search, IME_ACTION_UNSPECIFIED and a raw Enter key event also
                // count, so keyboards that report no specific action still start the search.
                boolean isSearchAction = actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);

                if (isSearchAction) {
                    String keywords = searchEt.getText().toString();
                    // Empty input only shows a toast; no request is made and isSearching keeps its
                    // previous value.
                    if (TextUtils.isEmpty(keywords)) {
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                    } else {
                        KeyboardUtils.hide(searchEt);
                        isSearching = true;
                        loadData(false, false);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onRequestFinish(String tag) {
        // The spinner doubles as the busy flag that onLoadMore checks, so it has to be cleared on
        // every finished request.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRequestStart(String tag) {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onRequestSuccess(String tag, Object object) {
        // Callbacks can arrive after finish(); the views are left alone then.
        if (isFinishing()) {
            return;
        }
        if (TextUtils.equals(tag, listTag)) {
            List<Prize> items = (List<Prize>) object;

            // An empty first page shows the empty view. An empty load-more page undoes the page++
            // from loadData, so the next attempt asks for the same page again.
            if (items == null || items.isEmpty()) {
                //没数据
                if (!isLoadMore) {//不是加载更多，显示空界面
                    showEmpty(tag);
                    return;
                } else {
                    page--;//加载更多显示没数据,重置页码
                }
            }
            // Example: load-more of page 3 returns 4 items, 4 < 10 and isLoadMore is true, so
            // noMoreData becomes true and canLoadMore false. A fresh load never sets it, whatever
            // its size.
            noMoreData = items == null ? false : items.size() < 10 && isLoadMore;
            // A fresh or reset load replaces the list; a load-more appends to it.
            if (!isLoadMore || isReset) {
                prizes = items;
            } else {
                prizes.addAll(items);
            }
            // hasMore is judged only on page 1: a first page of 7 items gives false, one of 10
            // gives true. Later pages always pass true and rely on canLoadMore instead.
            boolean hasMore = page == 1 ? items.size() >= 10 : true;
            showList(prizes, isLoadMore, false, hasMore, !noMoreData);
        } else if (TextUtils.equals(tag, detailTag)) {
            Prize prize = (Prize) object;
            ToastUtils.show("导入成功");
            // Hands the imported draft to any subscriber of code 175, then closes this screen.
            RxBus.getDefault().post(175, prize);
            finish();
        }
    }

    @Override
    public void onRequestError(String tag, String code, String msg) {
        if (isFinishing()) return;
        if (TextUtils.equals(tag, listTag)) {
            if (!isLoadMore) {//不是加载更多，显示空界面
                showEmpty(tag);
            } else {//加载更多失败
                // A failed load-more turns paging off; only a fresh loadData call (refresh,
                // search, clear) turns it back on.
                pageLoader.setLoadMoreEnabled(false);
                showToast(msg);
            }

        } else {
            showToast(msg);
        }


    }

    /**
     * Swaps the swipe list for the empty view. Text and icon depend on isSearching, and a tap on
     * the empty view reaches onRefresh through onViewClick.
     */
    public void showEmpty(String tag) {

        if (isSearching) {
            emptyView.setText(R.string.no_search);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_search_gray, 0, 0);
        } else {
            emptyView.setText("暂时还没有草稿");
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_caogao, 0, 0);
        }
        emptyScrollView.setVisibility(View.VISIBLE);
        ClickUtils.setOnClick(emptyView, this);
        swipeRefresh.setVisibility(View.GONE);
    }

    /**
     * Reverses the visibility set by showEmpty, then passes the paging flags straight to the
     * adapter.
     */
    private void showList(List<Prize> list, boolean more, boolean toTop, boolean hasMore, boolean canLoadMore) {
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyScrollView.setVisibility(View.GONE);
        adapter.setData(list, more, toTop, hasMore, canLoadMore);
    }

    @Override
    public void onViewClick(View v, Object data) {
        int id = v.getId();

        if (id == R.id.public_title_left) {//返回
            finish();

        } else if (id == R.id.public_title_right) {//确定
            // Import needs a selected draft; the detail request for its id completes in the
            // detailTag branch of onRequestSuccess.
            if (selectedPrize == null) {
                ToastUtils.show("请选择要导入的草稿");
                return;
            }
            importPresenter.getDetail(selectedPrize.getId());
        } else if (id == R.id.search_clear_iv) {

            // isSearching is cleared before loadData, so the reload sends no content filter and
            // returns page 1 of all drafts.
            isSearching = false;
            searchEt.setText("");
            loadData(false, false);

        } else if (id == R.id.public_empty_view) {//空内容
            onRefresh();
        } else if (id == R.id.check_iv) {//选择
            // Single choice: every check flag in prizes is cleared, then the tapped draft is
            // marked and the whole list redrawn.
            selectedPrize = (Prize) data;
            for (int i = 0; i < prizes.size(); i++) {
                prizes.get(i).setCheck(false);
            }
            selectedPrize.setCheck(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        loadData(false, false);
    }


    /**
     * more moves to the next page. reset keeps the page number. Otherwise the page goes back to 1
     * and paging is turned on again. The page size of 10 must match the size checks in
     * onRequestSuccess.
     */
    private void loadData(boolean more, boolean reset) {
        // These flags outlive the call because the response handlers read them later; a second
        // request sent before the first returns changes how the first response is handled.
        isLoadMore = more;
        isReset = reset;
        if (more) {
            page++;
        } else {
            if (!reset) {//不是重置
                page = 1;
                pageLoader.setLoadMoreEnabled(true);
            }
        }
        // Example: page 3 of a search for abc sends page=3, limit=10, content=abc.
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("limit", "10");
        if (isSearching) {
            map.put("content", searchEt.getText().toString().trim());
        }
        listPresenter.getList(map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    public void showDialog(int code, String text, String leftText, String rightText, Object obj) {
        // A new ConfirmDialog is built only when none is showing, so calls made while one is open
        // are ignored.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, code, text, leftText, rightText, true);
            confirmDialog.setData(obj);
            confirmDialog.setTitleVisibility(View.VISIBLE);
            confirmDialog.show();
        }
    }
}
