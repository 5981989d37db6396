/*
 * Lists prize initiators page by page in a pull-to-refresh RecyclerView and lets the user add,
 * edit, delete or, in choose mode, pick one and send it back over RxBus code 178. loadData records
 * page, isLoadMore and silent before asking the list presenter. The success and error callbacks
 * read those fields to append, replace or show the empty screen. selectedPerson is shared by the
 * row taps, the confirm button and the delete handler for RxBus code 156, which deletes whoever it
 * holds. A successful delete clears it and reloads page 1.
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
import com.brarolia.xzpcj.bean.PrizePeople;
import com.brarolia.xzpcj.presenter.PrizePeopleDeletePresenter;
import com.brarolia.xzpcj.presenter.PrizePeopleListPresenter;
import com.brarolia.xzpcj.common.adapter.PrizePeopleAdapter;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.util.ActivityUtils;
import com.brarolia.xzpcj.util.DensityUtils;
import com.brarolia.xzpcj.util.ToastUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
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

public class PrizePeopleManagerActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {
    PublicTitle titleBar;
    RelativeLayout addButton;
    RecyclerView recyclerView;
    MySwipeRefresh swipeRefresh;
    TextView emptyView;
    NestedScrollView emptyLayout;
    LoadMoreHelper loadMoreHelper;
    boolean isLoading;
    /**
     * True only after a load-more reply with fewer than 10 people; !isLastPage goes to the adapter
     * as canLoadMore.
     */
    boolean isLastPage;
    /**
     * One-based page last requested; a fresh load resets it to 1, load-more raises it and an empty
     * load-more reply lowers it back.
     */
    int page = 1;
    /**
     * Records whether the latest list request was a next-page load, so the callbacks know whether
     * to append or replace.
     */
    boolean isLoadMore = false;
    /**
     * Rows the adapter shows; the confirm and check branches iterate it.
     */
    List<PrizePeople> peopleList = new ArrayList<>();
    PrizePeopleAdapter adapter;
    boolean silent = false;
    /**
     * Each tag is given to its presenter and echoed back, so the callbacks can tell list replies
     * from delete replies.
     */
    String deleteTag = "DelPrizePeoplePresenter";
    PrizePeopleDeletePresenter deletePresenter;

    String listTag = "PrizePeopleListPresenter";
    PrizePeopleListPresenter listPresenter;

    /**
     * Shared entry for every list load. With loadMore true it asks for the next page; with loadMore false
     * and silent false it restarts at page 1 and re-enables load-more.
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
        // Page size is fixed at 10; onRequestSuccess uses the same 10 for the last-page and load-more
        // checks, so change both together.
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", "10");
        listPresenter.getList(map);
    }

    /**
     * Brings the list back from the empty layout and passes the adapter the full list and the
     * paging flags.
     */
    private void showList(List<PrizePeople> list, boolean isLoadMore, boolean toTop, boolean hasMore, boolean canLoadMore) {
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        adapter.setData(list, isLoadMore, toTop, hasMore, canLoadMore);
    }

    @Override
    public void onViewClick(View view, Object data) {
        // The row branches (people_rl, check_iv, edit_tv, del_tv) cast data to PrizePeople; the
        // other branches ignore it.
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.public_title_right) {
            // In choose mode the confirm button sends the chosen person on RxBus code 178 and
            // closes; it needs a selection first. A ticked row wins over one tapped since.
            for (PrizePeople person : peopleList) {
                if (person.isCheck()) {
                    selectedPerson = person;
                }
            }
            // Without a tick or an earlier row tap, selectedPerson is still null and a toast asks
            // for a choice.
            if (selectedPerson == null) {
                ToastUtils.show("请选择发起人");
                return;
            }
            RxBus.getDefault().post(178, selectedPerson);
            finish();
        } else if (id == R.id.public_empty_view) {
            onRefresh();
        } else if (id == R.id.add_people_rl) {
            // Opens the add screen without extras; edit reuses it with the person attached.
            ActivityUtils.startActivity(this, AddPrizePeopleActivity.class, false);
        } else if (id == R.id.people_rl) {
            // A plain row tap only remembers the person, with no redraw. Confirm sends that person
            // unless some row is ticked.
            selectedPerson = (PrizePeople) data;

        } else if (id == R.id.check_iv) {
            selectedPerson = (PrizePeople) data;
            // Unticks every row and then ticks the tapped one, so at most one row is ticked after
            // this branch.
            for (int k = 0; k < peopleList.size(); k++) {
                peopleList.get(k).setCheck(false);
            }
            selectedPerson.setCheck(true);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.edit_tv) {
            selectedPerson = (PrizePeople) data;
            Intent intent = new Intent(this, AddPrizePeopleActivity.class);
            // Passes the whole PrizePeople object as an extra, so it must be Serializable or
            // Parcelable for this putExtra call.
            intent.putExtra("people", selectedPerson);
            startActivity(intent);
        } else if (id == R.id.del_tv) {
            selectedPerson = (PrizePeople) data;
            // The person is stored before the dialog opens, because the code-156 handler deletes
            // whatever selectedPerson holds at that moment.
            showConfirmDialog(156, "确定要删除发起人吗？", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
        }
    }

    /**
     * 重新加载
     */
    @Override
    public void onRefresh() {
        // Called by swipe, the empty-view tap, a successful delete and RxBus code 171; each call
        // restarts at page 1.
        loadData(false, false);
    }

    @Override
    public void onRequestStart(String tag) {
        // Every request, list or delete, shows the spinner; onLoadMore skips paging while it is
        // showing.
        swipeRefresh.setRefreshing(true);
    }

    @RxSubscribe(code = 156, observeOnThread = EventThread.MAIN)
    public void clear(String code) {
        // Deletes the person saved by del_tv; the event's String value is not read.
        deletePresenter.delete(selectedPerson.getId());
    }

    /**
     * Last person tapped, ticked, edited or marked for deletion; a successful delete resets it to
     * null.
     */
    private PrizePeople selectedPerson;

    @Override
    public void onRequestError(String tag, String code, String msg) {
        if (!isFinishing()) {
            if (TextUtils.equals(tag, listTag)) {
                // A failed first page shows the empty screen, whose tap reloads. A failed next
                // page keeps the rows and disables load-more until the next full refresh.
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
        swipeRefresh.setRefreshing(false);
    }


    @Override
    public void onRequestSuccess(String tag, Object o) {
        if (!isFinishing()) {
            if (TextUtils.equals(tag, listTag)) {
                List<PrizePeople> list = o == null ? new ArrayList<>() : (List<PrizePeople>) o;
                // An empty or null first page shows the empty screen. An empty later page undoes
                // the page++ so the next scroll asks for that page again.
                if (list == null || list.isEmpty()) {
                    if (!isLoadMore) {
                        showEmpty(tag);
                        return;
                    }
                    page--;
                }

                // Example: page 3 returning 6 people sets isLastPage, so canLoadMore is false. A
                // first page of 6 leaves it false, and hasMore, which is false, marks the end
                // instead.
                isLastPage = list != null && list.size() < 10 && isLoadMore;
                if (isLoadMore && !silent) {
                    peopleList.addAll(list);
                } else {
                    // A fresh load replaces peopleList with the reply list itself rather than
                    // copying into it.
                    peopleList = list;
                }
                // On page 1, hasMore is true only for a full page of 10; on later pages it is
                // always true.
                boolean hasMore = page == 1 ? list.size() >= 10 : true;
                showList(peopleList, isLoadMore, false, hasMore, !isLastPage);
            } else if (TextUtils.equals(tag, deleteTag)) {
                ToastUtils.show("已删除", R.mipmap.login_success_icon, 34);
                // Clearing the selection stops the confirm button from sending the person that was
                // just removed.
                selectedPerson = null;
                onRefresh();
            }
        }
    }

    @Override
    public void initData() {
        // Registers for RxBus codes 156 and 171; onDestroy unregisters.
        RxBus.getDefault().register(this);
        deletePresenter = new PrizePeopleDeletePresenter(deleteTag, this);
        listPresenter = new PrizePeopleListPresenter(listTag, this);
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
        isChoose = intent.getBooleanExtra("isChoose", false);
        // The choose mode is fixed in the adapter at construction.
        adapter = new PrizePeopleAdapter(this, this, isChoose);
        titleBar = findViewById(R.id.public_title_fl);
        addButton = findViewById(R.id.add_people_rl);
        recyclerView = findViewById(R.id.people_rv);
        swipeRefresh = findViewById(R.id.myswiperefresh);
        emptyLayout = findViewById(R.id.nestedscrollview_empty);
        emptyView = findViewById(R.id.public_empty_view);

        titleBar.setTitleTv("发起人管理");
        titleBar.refresh();

        // In choose mode the right title view becomes a visible confirm button; otherwise it is
        // hidden, even though it still gets its background and click listener.
        if (isChoose) {
            titleBar.setRightText(0, "确定");
            titleBar.getRightTv().setTextSize(13);
            titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
            titleBar.getRightTv().setPadding(DensityUtils.dp2px(14), DensityUtils.dp2px(8), DensityUtils.dp2px(14), DensityUtils.dp2px(8));
            titleBar.getRightTv().setVisibility(View.VISIBLE);
        } else {
            titleBar.getRightTv().setVisibility(View.GONE);
        }
        ShapeUtils.setShapeBackground(titleBar.getRightTv(), 0, 0, 3, R.color.color_f44c4c);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);
        loadMoreHelper = new LoadMoreHelper(true) {
            @Override
            public void onLoadMore() {
                // Does not start a next-page load while the swipe spinner shows, which keeps two
                // list requests from changing page and isLoadMore at once.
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
        return R.layout.activity_prize_people_manager;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    boolean isChoose = false;

    /**
     * Any code-171 event reloads page 1; the String value is not read.
     */
    @RxSubscribe(code = 171, observeOnThread = EventThread.MAIN)
    public void refresh(String code) {
        onRefresh();
    }


    /**
     * 展示暂无数据ui并传入对应tag
     */
    public void showEmpty(String tag) {
        // Unlike the list, the empty layout keeps its tap-to-reload click registered each time it
        // appears.
        emptyView.setText(R.string.no_data);
        emptyLayout.setVisibility(View.VISIBLE);
        ClickUtils.setOnClick(emptyView, this);
        swipeRefresh.setVisibility(View.GONE);
    }

    private ConfirmDialog confirmDialog;

    public void showConfirmDialog(int code, String msg, String lText, String rText, Object data) {
        // A new dialog is built only if none is showing, so repeated delete taps open just one.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, code, msg, lText, rText, true);
            confirmDialog.setData(data);
            confirmDialog.setStyle(0);
            confirmDialog.show();
        }
    }
}
