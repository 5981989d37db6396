package com.brarolia.xzpcj.common.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.listener.OnViewClickListener;

import java.util.List;

/**
 * The prize tiers on the release screen, read only: cover, grade, name, count and claim type.
 */
public class PrizeListAdapter extends RowAdapter<Prize> {

    public PrizeListAdapter(Context context, OnViewClickListener listener) {
        super(context, listener);
    }

    /**
     * Shows the tiers in order; the tiers are one page, so the flags add no footer unless hasMore.
     */
    public void setList(List<Prize> list, boolean more, boolean toTop, boolean hasMore, boolean canLoadMore) {
        // more is not used. The list is copied and replaces what was shown.
        show(list, toTop, hasMore, canLoadMore);
    }

    @Override
    protected int layoutOf(int viewType) {
        return R.layout.item_prize_tier;
    }

    @Override
    protected void bind(Holder holder, Prize prize, int position) {
        loadImage(holder.<ImageView>get(R.id.item_cover_iv), tierCover(prize));
        // prize_grade counts from 1, so grade 2 shows the second label. A value of 0 or less falls
        // back to the row position.
        int grade = prize.getPrize_grade() > 0 ? prize.getPrize_grade() - 1 : position;
        holder.text(R.id.item_grade_tv, gradeName(context, grade));
        holder.text(R.id.item_name_tv, prize.getPrize_name() == null ? "" : prize.getPrize_name());
        holder.text(R.id.item_number_tv, context.getString(R.string.item_number, prize.getPrize_number()));
        holder.text(R.id.item_claim_tv, claimName(context, prize.getCollar_prize()));
    }
}
