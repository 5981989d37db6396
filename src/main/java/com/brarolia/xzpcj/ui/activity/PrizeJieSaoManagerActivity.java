/*
 * Lists prize introductions page by page in a pull-to-refresh RecyclerView and lets the user add,
 * edit, delete or, in choose mode, pick one and send it back over RxBus. Every list load goes
 * through loadData, which sets page, isLoadMore and silent before calling the list presenter.
 * onRequestSuccess and onRequestError read those same fields to decide whether to append, replace
 * or show the empty screen, so only one list request should be running at a time. Deleting takes
 * two steps: del_tv stores the row and opens a ConfirmDialog with code 167, and the RxBus handler
 * for 167 deletes that stored row. A successful delete then reloads page 1.
 */
package com.brarolia.xzpcj.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.adapter.PrizeJieSaoAdapter3;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.presenter.PrizeJieSaoDeletePresenter;
import com.brarolia.xzpcj.presenter.PrizeJieSaoListPresenter;
import com.brarolia.xzpcj.util.ActivityUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.DensityUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.util.ToastUtils;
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

public class PrizeJieSaoManagerActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {
    PublicTitle titleBar;
    RelativeLayout addButton;
    RecyclerView recyclerView;
    MySwipeRefresh swipeRefresh;
    TextView emptyView;
    NestedScrollView emptyLayout;
    LoadMoreHelper loadMoreHelper;
    boolean isLoading;
    /**
     * Set only when a load-more reply has fewer than 10 items; its negation goes to the adapter as
     * canLoadMore.
     */
    boolean isLastPage;
    /**
     * One-based number of the page last requested: loadData raises it or resets it to 1, and an
     * empty load-more reply lowers it again.
     */
    int page = 1;
    /**
     * Kind of the latest list request; the success and error callbacks read it to tell an appended
     * page from a fresh first page.
     */
    boolean isLoadMore = false;
    /**
     * Rows handed to the adapter: a fresh load replaces the list object and load-more extends it.
     * The check and confirm branches walk it.
     */
    List<PrizeJieSao> jieSaoList = new ArrayList<>();
    PrizeJieSaoAdapter3 adapter;
    boolean silent = false;
    /**
     * Each tag is given to its presenter and comes back in the callbacks, which compare it to
     * route a reply to the list or delete branch.
     */
    String deleteTag = "DelPrizeJieSaoPresenter";
    PrizeJieSaoDeletePresenter deletePresenter;

    String listTag = "PrizeJieSaoListPresenter";
    PrizeJieSaoListPresenter listPresenter;

    /**
     * Shared entry for every list load. With loadMore true it asks for the next page; with loadMore false
     * and silent false it restarts at page 1 and re-enables load-more. A silent reload keeps the
     * current page number, so it re-fetches whatever page was last requested.
     */
    private void loadData(boolean loadMore, boolean silent) {
        this.isLoadMore = loadMore;
        this.silent = silent;
        if (loadMore) {
            page++;
        } else {
            if (!silent) {
                page = 1;

                loadMoreHelper.setLoadMoreEnabled(true);
            }
        }
        // Page size is fixed at 10; onRequestSuccess compares result sizes against the same 10 to decide
        // the last page and whether load-more stays enabled, so change both together.
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", "10");
        listPresenter.getList(map);
    }

    /**
     * Hides the empty layout, shows the list again and passes the adapter the full list plus the
     * paging flags; the only caller passes toTop as false.
     */
    private void showList(List<PrizeJieSao> list, boolean isLoadMore, boolean toTop, boolean hasMore, boolean canLoadMore) {
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        adapter.setData(list, isLoadMore, toTop, hasMore, canLoadMore);
    }

    @Override
    public void onViewClick(View view, Object data) {
        // The edit, delete and check branches cast data to PrizeJieSao; the title, add and
        // empty-view branches ignore it.
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.public_title_right) {
            // In choose mode the confirm button sends the ticked item, or before any tick the one
            // preselected by id, on RxBus code 173 and closes; without either it stays open.
            PrizeJieSao chosen = null;
            for (PrizeJieSao item : jieSaoList) {
                // Example: with selectedId "7" and no ticks, the row with id 7 is chosen. A ticked
                // row later in the list replaces it, because a tick matches even after chosen is
                // set.
                if (item.isCheck() || (chosen == null && TextUtils.equals(selectedId, item.getId()))) {
                    chosen = item;
                }
            }
            if (chosen == null) {
                ToastUtils.show("请选择抽奖介绍");
                return;
            }
            RxBus.getDefault().post(173, chosen);
            finish();
        } else if (id == R.id.public_empty_view) {
            onRefresh();
        } else if (id == R.id.add_people_rl) {
            // Opens the add screen with no extras, while edit passes the row's id and title to the
            // same screen.
            ActivityUtils.startActivity(this, AddPrizeJieSaoActivity.class, false);
        } else if (id == R.id.edit_tv) {
            // Stores the row first so its id and title can go to the add screen in edit mode.
            selectedPrizeJieSao = (PrizeJieSao) data;
            Intent intent = new Intent(this, AddPrizeJieSaoActivity.class);
            intent.putExtra("jieSaoId", selectedPrizeJieSao.getId());
            intent.putExtra("jieSaoTitle", selectedPrizeJieSao.getTitle());
            startActivity(intent);
        } else if (id == R.id.del_tv) {
            // The row has to be stored before the dialog opens, because clear() deletes whatever
            // selectedPrizeJieSao holds when code 167 arrives. The dialog's data is the fixed
            // string "2", not the row.
            selectedPrizeJieSao = (PrizeJieSao) data;
            showConfirmDialog(167, "确认要移除该抽奖介绍？", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
        } else if (id == R.id.check_iv) {
            selectedPrizeJieSao = (PrizeJieSao) data;
            // Clearing selectedId here and in the adapter drops the preselection, so from now on
            // only a tick counts and the confirm loop cannot fall back to the id passed in.
            selectedId = "";
            adapter.setSelectedId(selectedId);
            for (int k = 0; k < jieSaoList.size(); k++) {
                jieSaoList.get(k).setCheck(false);
            }
            selectedPrizeJieSao.setCheck(true);
            // Redraws every row, because any row's check state may have changed.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 重新加载
     */
    @Override
    public void onRefresh() {
        // Used by swipe, the empty-view tap, a successful delete and RxBus code 176; each call is
        // a non-silent reload of page 1.
        loadData(false, false);
    }

    @Override
    public void onRequestStart(String tag) {
        // The spinner shows for every request, delete included, and onRequestFinish hides it.
        // onLoadMore reads this refreshing state to decide whether to page.
        swipeRefresh.setRefreshing(true);
    }

    @RxSubscribe(code = 167, observeOnThread = EventThread.MAIN)
    public void clear(String code) {
        // Deletes the row that del_tv saved; the String argument is not read.
        deletePresenter.delete(selectedPrizeJieSao.getId());
    }

    /**
     * Last row acted on by edit, delete or check. clear() depends on del_tv having set it before
     * code 167 is posted.
     */
    private PrizeJieSao selectedPrizeJieSao;

    @Override
    public void onRequestError(String tag, String code, String msg) {
        // A failed first page switches to the empty screen, whose tap reloads. A failed load-more
        // keeps the rows, turns load-more off until the next full refresh and shows the message. A
        // failed delete only shows the message.
        if (!isFinishing()) {
            if (TextUtils.equals(tag, listTag)) {
                if (!isLoadMore) {
                    showEmpty(tag);
                } else {
                    loadMoreHelper.setLoadMoreEnabled(false);
                    showToast(msg);
                }
            } else {
                showToast(msg);
            }
        }
    }

    @Override
    public void onRequestFinish(String tag) {
        // Hides the spinner after every request, whether it succeeded or failed.
        swipeRefresh.setRefreshing(false);
    }


    @Override
    public void onRequestSuccess(String tag, Object o) {
        if (!isFinishing()) {
            if (TextUtils.equals(tag, listTag)) {
                List<PrizeJieSao> list = o == null ? new ArrayList<>() : (List<PrizeJieSao>) o;
                // An empty (or null) first page shows the empty screen. An empty later page undoes
                // the page++ from loadData so the next scroll asks for the same page again.
                if (list == null || list.isEmpty()) {
                    if (!isLoadMore) {
                        showEmpty(tag);
                        return;
                    }
                    page--;
                }

                // Only a load-more reply can mark the last page. For example a third page of 4
                // items sets isLastPage, while a first page of 4 does not; that case is handled by
                // hasMore below.
                isLastPage = list != null && list.size() < 10 && isLoadMore;
                if (isLoadMore && !silent) {
                    // Load-more appends to the rows already shown. A fresh or silent load replaces
                    // jieSaoList with the reply list itself.
                    jieSaoList.addAll(list);
                } else {
                    jieSaoList = list;
                }
                // Example: a first page of 10 gives true and a first page of 7 gives false. Any
                // later page gives true, and the end is signalled through canLoadMore instead.
                boolean hasMore = page == 1 ? list.size() >= 10 : true;
                showList(jieSaoList, isLoadMore, false, hasMore, !isLastPage);
            } else if (TextUtils.equals(tag, deleteTag)) {
                // After the toast, a full reload from page 1 removes the deleted row.
                ToastUtils.show("已删除", R.mipmap.login_success_icon, 34);
                onRefresh();
            }
        }
    }

    @Override
    public void initData() {
        // Registers for RxBus codes 167 and 176; onDestroy unregisters.
        RxBus.getDefault().register(this);
        deletePresenter = new PrizeJieSaoDeletePresenter(deleteTag, this);
        listPresenter = new PrizeJieSaoListPresenter(listTag, this);
        // The first load needs loadMoreHelper from initView and listPresenter from the line above.
        loadData(false, false);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(titleBar.getRightTv(), this);
        ClickUtils.setOnClick(addButton, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // When the extra is absent, getStringExtra gives null; TextUtils.equals in the confirm
        // branch accepts null.
        isChoose = intent.getBooleanExtra("isChoose", false);
        selectedId = intent.getStringExtra("jieSaoId");

        // The adapter gets the mode and preselected id once, at construction. Later changes to
        // selectedId must be pushed with setSelectedId, as check_iv and refresh do.
        adapter = new PrizeJieSaoAdapter3(this, this, isChoose, selectedId);
        titleBar = findViewById(R.id.public_title_fl);
        addButton = findViewById(R.id.add_people_rl);
        recyclerView = findViewById(R.id.people_rv);
        swipeRefresh = findViewById(R.id.myswiperefresh);
        emptyLayout = findViewById(R.id.nestedscrollview_empty);
        emptyView = findViewById(R.id.public_empty_view);

        titleBar.setTitleTv("抽奖介绍管理");
        titleBar.refresh();

        // Only choose mode gives the right title view text and styles it as a filled confirm
        // button.
        if (isChoose) {
            titleBar.setRightText(0, "确定");
            titleBar.getRightTv().setTextSize(13);
            titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
            titleBar.getRightTv().setPadding(DensityUtils.dp2px(14), DensityUtils.dp2px(8), DensityUtils.dp2px(14), DensityUtils.dp2px(8));
            ShapeUtils.setShapeBackground(titleBar.getRightTv(), 0, 0, 3, R.color.color_f44c4c);
        }

        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);
        // Attached below as a scroll listener, and its onLoadMore drives paging.
        loadMoreHelper = new LoadMoreHelper(true) {
            @Override
            public void onLoadMore() {
                // Skips load-more while a pull-to-refresh is running, so two list requests do not
                // overwrite isLoadMore and page at the same time.
                if (!swipeRefresh.isRefreshing()) {
                    loadData(true, false);
                }
            }
        };
        recyclerView.addOnScrollListener(loadMoreHelper);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prize_jiesao_manager;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so the 167 and 176 handlers stop receiving
        // events after destruction.
        RxBus.getDefault().unregister(this);
    }

    /**
     * True when the caller opened this screen to pick an introduction; it turns on the confirm
     * button and is passed to the adapter.
     */
    boolean isChoose = false;

    /**
     * Id to preselect, taken from the intent and later from RxBus code 176; a tick clears it.
     */
    String selectedId = "";

    /**
     * Code 176 triggers a reload. A non-empty id replaces selectedId, here and in the adapter; an
     * empty or null id keeps the old one.
     */
    @RxSubscribe(code = 176, observeOnThread = EventThread.MAIN)
    public void refresh(String id) {
        if (!TextUtils.isEmpty(id)) {
            selectedId = id;
            adapter.setSelectedId(id);
        }
        onRefresh();
    }


    /**
     * 展示暂无数据ui并传入对应tag
     */
    public void showEmpty(String tag) {
        // Hides the list and shows the empty layout with its text and top icon.
        emptyView.setText("请添加抽奖介绍");
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_caogao, 0, 0);
        emptyLayout.setVisibility(View.VISIBLE);
        // Registers the empty view's click each time it is shown; the tap reaches onViewClick and
        // reloads.
        ClickUtils.setOnClick(emptyView, this);
        swipeRefresh.setVisibility(View.GONE);
    }

    private ConfirmDialog confirmDialog;

    public void showConfirmDialog(int code, String msg, String lText, String rText, Object data) {
        // A new dialog is built only when none is on screen, so a tap while one is showing opens
        // nothing new.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, code, msg, lText, rText, true);
            confirmDialog.setData(data);
            confirmDialog.setStyle(0);
            confirmDialog.show();
        }
    }
}
