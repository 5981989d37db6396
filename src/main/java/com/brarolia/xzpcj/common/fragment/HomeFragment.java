/*
 * Pages the draw list through a new PrizeListPresenter per request, each tagged with a rising
 * number. loadPrizes sets page and loadingMore; the callbacks use isLatest to drop answers from
 * replaced requests. A successful answer replaces or extends prizes, then showPrizes toggles the
 * empty view and redraws the adapter. LoadMoreHelper asks for the next page when no refresh is
 * running and is switched off when a page comes back short. RxBus registration lasts from
 * onViewCreated to onDestroyView.
 */
package com.brarolia.xzpcj.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.common.base.ActivityCallback;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.presenter.PrizeListPresenter;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.activity.PrizeDetailActivity;
import com.brarolia.xzpcj.ui.widget.LoadMoreHelper;
import com.brarolia.xzpcj.ui.widget.PublicSwipeRecyclerView;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ImageDownloader;
import com.brarolia.xzpcj.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页: the published draws of everyone, newest first, 10 a page, with pull to refresh. A tap
 * opens the draw's detail; a saved or published draw (RxBus 183) reloads the list.
 */
public class HomeFragment extends Fragment implements ActivityCallback, OnViewClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set to null in onDestroyView; the callbacks check it, so answers that arrive after the view
     * is gone change nothing.
     */
    PublicSwipeRecyclerView listView;
    HomeAdapter adapter;
    LoadMoreHelper loadMoreHelper;
    String listTag = "PrizeListPresenter";
    /**
     * Shared with the adapter, which reads it for every row.
     */
    List<Prize> prizes = new ArrayList<>();
    /**
     * Starts at 1. It is stepped up before each load-more and stepped back when that page fails or
     * comes back empty.
     */
    int page = 1;
    /**
     * Records the mode of the latest request. The callbacks read it, and isLatest ensures it
     * belongs to the answer they handle.
     */
    boolean loadingMore;
    /** Numbers the list requests (it ends each one's tag); only the latest one's answer is shown. */
    int request;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        listView = view.findViewById(R.id.home_list);
        listView.initRefresh(this);
        adapter = new HomeAdapter();
        listView.setRecyclerViewAdapter(adapter);
        loadMoreHelper = new LoadMoreHelper(true) {
            @Override
            public void onLoadMore() {
                // A load-more is skipped while a pulled refresh runs, so the two do not both move
                // page.
                if (!listView.isRefreshing()) {
                    loadPrizes(true);
                }
            }
        };
        listView.addOnScrollListener(loadMoreHelper);
        listView.setEmptyViewBtnOnClick(this);
        // Registered here and unregistered in onDestroyView, so code 183 is handled only while the
        // view exists.
        RxBus.getDefault().register(this);
        loadPrizes(false);
    }

    @Override
    public void onDestroyView() {
        RxBus.getDefault().unregister(this);
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        loadPrizes(false);
    }

    @RxSubscribe(code = 183, observeOnThread = EventThread.MAIN)
    public void refreshList(String tag) {
        loadPrizes(false);
    }

    /**
     * more asks for the next page; otherwise the list starts again at page 1.
     */
    private void loadPrizes(boolean more) {
        // Set before the request goes out, so that request's callbacks read the matching mode.
        loadingMore = more;
        if (more) {
            page++;
        } else {
            page = 1;
            // A fresh start turns load-more back on, since a short page may have switched it off.
            loadMoreHelper.setLoadMoreEnabled(true);
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", "10");
        // request is incremented before the tag is built, so tags run "PrizeListPresenter1",
        // "PrizeListPresenter2", and so on, and isLatest matches only the newest.
        new PrizeListPresenter(listTag + (++request), this).getList(map);
    }

    @Override
    public void onViewClick(View v, Object data) {
        int id = v.getId();
        if (id == R.id.home_item_rl) {
            Intent intent = new Intent(getActivity(), PrizeDetailActivity.class);
            intent.putExtra("prizeId", ((Prize) data).getId());
            startActivity(intent);
        } else if (id == R.id.public_empty_view_tv) {
            loadPrizes(false);
        }
    }

    @Override
    public void onRequestStart(String tag) {
        // A load-more shows no refresh spinner.
        if (listView != null && !loadingMore) {
            listView.setRefreshing(true);
        }
    }

    @Override
    public void onRequestSuccess(String tag, Object data) {
        if (listView == null || !isLatest(tag)) return;
        // A null answer counts as an empty page.
        List<Prize> list = data == null ? new ArrayList<Prize>() : (List<Prize>) data;
        if (loadingMore) {
            // An empty next page moves page back, so page stays on the last page that had rows.
            if (list.isEmpty()) page--;
            prizes.addAll(list);
        } else {
            prizes = new ArrayList<>(list);
        }
        // A short page ends paging: 7 rows on page 3 means page 4 is never asked for, while a full
        // 10 keeps load-more on.
        if (list.size() < 10) {
            loadMoreHelper.setLoadMoreEnabled(false);
        }
        showPrizes();
    }

    @Override
    public void onRequestError(String tag, String code, String msg) {
        if (listView == null || !isLatest(tag)) return;
        ToastUtils.show(msg);
        if (loadingMore) {
            page--;
            // the next scroll to the end asks for the page again
            loadMoreHelper.setLoadMoreEnabled(true);
        } else {
            // A failed refresh leaves prizes as it was and redraws the old rows or the empty view.
            showPrizes();
        }
    }

    @Override
    public void onRequestFinish(String tag) {
        // Only the newest request stops the spinner; an older one finishing leaves a newer spinner
        // running.
        if (listView != null && isLatest(tag)) {
            listView.stopRefreshing();
        }
    }

    /** A request a newer one (a refresh during a load-more, say) replaced is not shown. */
    private boolean isLatest(String tag) {
        // Compared against the current counter, so every older tag fails once loadPrizes has been
        // called again.
        return (listTag + request).equals(tag);
    }

    private void showPrizes() {
        if (prizes.isEmpty()) {
            // The empty view's button is public_empty_view_tv, which onViewClick turns into a
            // reload.
            listView.showEmptyWithButton(R.mipmap.no_caogao, getString(R.string.home_empty));
        } else {
            listView.setEmptyViewVisibility(View.GONE);
            listView.setEmptyBtnViewVisibility(View.GONE);
            listView.setRefreshLayoutVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A row: the draw's cover, title and how it is drawn.
     */
    class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Prize prize = prizes.get(position);
            View row = holder.itemView;
            // cover_img is used first, then the first entry of photo split on "|" ("a.jpg|b.jpg"
            // gives "a.jpg"), and otherwise null.
            String cover = !TextUtils.isEmpty(prize.getCover_img()) ? prize.getCover_img()
                    : TextUtils.isEmpty(prize.getPhoto()) ? null : prize.getPhoto().split("\\|")[0];
            ImageDownloader.getInstance().loadImage(row.findViewById(R.id.home_item_iv), cover, R.mipmap.item_image_placeholder);
            ((TextView) row.findViewById(R.id.home_item_title_tv)).setText(prize.getTitle());
            ((TextView) row.findViewById(R.id.home_item_info_tv)).setText(prize.getDraw_type() == 1
                    ? getString(R.string.home_draw_time, prize.getDraw_time())
                    : getString(R.string.home_draw_count, prize.getDraw_count()));
            // The prize goes along as click data; onViewClick reads its id to open the detail
            // screen.
            ClickUtils.setOnClick(row, HomeFragment.this, prize);
        }

        @Override
        public int getItemCount() {
            return prizes.size();
        }
    }
}
