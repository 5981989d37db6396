/*
 * Turns each draft Prize of a paged list into one row. The cover and the tier name come from the
 * first tier when there is one, and from the draft itself otherwise. The draw line depends on the
 * draw type. Whether rows take clicks or a check box is fixed for the adapter's whole life by
 * importMode.
 */
package com.brarolia.xzpcj.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.listener.OnViewClickListener;

import java.util.List;

/**
 * Draft prizes (草稿箱). Normally a row opens (R.id.caogao_rl), edits (edit_tv) or deletes (del_tv)
 * its draft; in import mode its check box (check_iv) selects it instead. Every click carries the
 * row's Prize.
 */
public class PrizeAdapter extends PageAdapter<Prize> {

    /**
     * Set only in the constructor, so a recycled row never switches between the click mode and the
     * check-box mode.
     */
    private final boolean importMode;

    public PrizeAdapter(Context context, OnViewClickListener listener, boolean importMode) {
        super(context, listener);
        this.importMode = importMode;
    }

    @Override
    protected int layoutOf(int viewType) {
        return R.layout.item_prize_caogao;
    }

    @Override
    protected void bind(Holder holder, Prize prize, int position) {
        List<Prize.PrizeBean> tiers = prize.getPrize();
        Prize.PrizeBean first = tiers == null || tiers.isEmpty() ? null : tiers.get(0);
        // The draft's own cover_img is tried first, then the first tier's cover_img, then the
        // first photo. For example, with empty cover_img fields and a first tier whose photo is
        // "a.jpg|b.jpg", the cover is "a.jpg".
        String cover = !TextUtils.isEmpty(prize.getCover_img()) ? prize.getCover_img()
                : first == null ? firstImage(prize.getPhoto())
                : !TextUtils.isEmpty(first.getCover_img()) ? first.getCover_img() : firstImage(first.getPhoto());
        loadImage(holder.<ImageView>get(R.id.item_cover_iv), cover);
        String name = first != null ? first.getPrize_name() : prize.getPrize_name();
        // The label is always the first grade (index 0), because only the first tier's name is
        // shown.
        holder.text(R.id.item_title_tv, gradeName(context, 0) + ": " + (name == null ? "" : name));
        String draw = "";
        // Draw type 1 shows the draw time and 2 the participant count; any other type leaves the
        // line empty.
        if (prize.getDraw_type() == 1) {
            draw = context.getString(R.string.home_draw_time, prize.getDraw_time());
        } else if (prize.getDraw_type() == 2) {
            draw = context.getString(R.string.home_draw_count, prize.getDraw_count());
        }
        holder.text(R.id.item_info_tv, draw);
        holder.text(R.id.item_time_tv, prize.getCreate_time() == null ? "" : prize.getCreate_time());
        bindCheck(holder, importMode, prize.isCheck(), prize);
        holder.visible(R.id.edit_tv, !importMode).visible(R.id.del_tv, !importMode);
        // No click is set in import mode; this does not leave stale handlers, because the mode
        // never changes for this adapter.
        if (!importMode) {
            holder.click(R.id.caogao_rl, listener, prize).click(R.id.edit_tv, listener, prize).click(R.id.del_tv, listener, prize);
        }
    }
}
