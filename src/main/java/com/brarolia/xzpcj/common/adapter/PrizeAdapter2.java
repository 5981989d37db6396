package com.brarolia.xzpcj.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.listener.OnViewClickListener;

import java.util.List;

/**
 * The editable prize tiers of PrizeGoodSetActivity. The name and the number are typed straight
 * into the row's Prize. Cover clicks (change_iv when a cover is shown, add_photo_iv when none) and
 * the claim type (type__tv) carry the Prize; up_iv, down_iv and del_iv carry the row position.
 */
public class PrizeAdapter2 extends RowAdapter<Prize> {

    public PrizeAdapter2(Context context, OnViewClickListener listener) {
        super(context, listener);
    }

    /**
     * Shows the screen's own list: the screen changes it and then calls notifyChanged.
     */
    public void setData(List<Prize> list) {
        items = list;
        notifyDataSetChanged();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    protected int layoutOf(int viewType) {
        return R.layout.item_prize_edit;
    }

    @Override
    protected void create(Holder holder, int viewType) {
        // The watchers are made once per row view, and bind only points them at the current prize.
        // This way a recycled row never writes into the prize it showed before.
        new Input<Prize>(holder.<EditText>get(R.id.item_name_et)) {
            @Override
            void write(Prize prize, String text) {
                prize.setPrize_name(text);
            }
        };
        new Input<Prize>(holder.<EditText>get(R.id.item_number_et)) {
            @Override
            void write(Prize prize, String text) {
                // An empty field stores 0, which bind shows back as an empty field.
                prize.setPrize_number(TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text));
            }
        };
    }

    @Override
    protected void bind(Holder holder, Prize prize, int position) {
        holder.text(R.id.item_label_tv, gradeName(context, position));
        Object cover = tierCover(prize);
        boolean hasCover = cover != null;
        holder.visible(R.id.item_cover_iv, hasCover).visible(R.id.change_iv, hasCover).visible(R.id.add_photo_iv, !hasCover);
        if (hasCover) {
            loadImage(holder.<ImageView>get(R.id.item_cover_iv), cover);
        }
        Input.bind(holder.<EditText>get(R.id.item_name_et), prize, prize.getPrize_name());
        // A count of 0 or less shows as an empty field rather than "0".
        Input.bind(holder.<EditText>get(R.id.item_number_et), prize, prize.getPrize_number() > 0 ? String.valueOf(prize.getPrize_number()) : "");
        holder.text(R.id.type__tv, claimName(context, prize.getCollar_prize()));
        // Up hides on the first row and down on the last. Delete hides while only one tier is
        // left, so the list can't be emptied from here.
        holder.visible(R.id.up_iv, position > 0).visible(R.id.down_iv, position < items.size() - 1).visible(R.id.del_iv, items.size() > 1);
        holder.click(R.id.change_iv, listener, prize).click(R.id.add_photo_iv, listener, prize).click(R.id.type__tv, listener, prize)
                .click(R.id.up_iv, listener, position).click(R.id.down_iv, listener, position).click(R.id.del_iv, listener, position);
    }
}
