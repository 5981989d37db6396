package com.brarolia.xzpcj.common.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.listener.OnViewClickListener;

/**
 * The introduction templates: edit_tv and del_tv on each row and, in choose mode, a check box
 * (check_iv); each click carries the row's PrizeJieSao. A row is shown checked when it is marked
 * checked or its id is the selected id given.
 */
public class PrizeJieSaoAdapter3 extends PageAdapter<PrizeJieSao> {

    private final boolean chooseMode;
    private String selectedId;

    public PrizeJieSaoAdapter3(Context context, OnViewClickListener listener, boolean chooseMode, String selectedId) {
        super(context, listener);
        this.chooseMode = chooseMode;
        this.selectedId = selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    protected int layoutOf(int viewType) {
        return R.layout.item_prize_jiesao;
    }

    @Override
    protected void bind(Holder holder, PrizeJieSao item, int position) {
        holder.text(R.id.item_title_tv, item.getTitle() == null ? "" : item.getTitle());
        // A row is checked when marked, or when a non-empty selectedId equals its id.
        // setSelectedId shows only after the next notifyDataSetChanged or setData.
        bindCheck(holder, chooseMode, item.isCheck() || (!TextUtils.isEmpty(selectedId) && selectedId.equals(item.getId())), item);
        // Edit and delete stay clickable in choose mode too.
        holder.click(R.id.edit_tv, listener, item).click(R.id.del_tv, listener, item);
    }
}
