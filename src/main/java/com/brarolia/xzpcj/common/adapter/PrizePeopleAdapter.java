package com.brarolia.xzpcj.common.adapter;

import android.content.Context;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.PrizePeople;
import com.brarolia.xzpcj.listener.OnViewClickListener;

/**
 * The initiators (发起人): their WeChat or QQ (type 1) account and text. A row (people_rl), edit_tv,
 * del_tv and, in choose mode, the check box (check_iv) carry the row's PrizePeople.
 */
public class PrizePeopleAdapter extends PageAdapter<PrizePeople> {

    private final boolean chooseMode;

    public PrizePeopleAdapter(Context context, OnViewClickListener listener, boolean chooseMode) {
        super(context, listener);
        this.chooseMode = chooseMode;
    }

    @Override
    protected int layoutOf(int viewType) {
        return R.layout.item_prize_people;
    }

    @Override
    protected void bind(Holder holder, PrizePeople people, int position) {
        // as AddPrizeJieSaoActivity turns a chosen initiator into an item: type 1 QQ (5), else WeChat (4)
        bindContact(holder, people.getType() == 1 ? 5 : 4, people.getAccount());
        holder.text(R.id.item_copywriting_tv, people.getCopywriting() == null ? "" : people.getCopywriting());
        bindCheck(holder, chooseMode, people.isCheck(), people);
        // The row, edit and delete stay clickable in choose mode as well as the check box.
        holder.click(R.id.people_rl, listener, people).click(R.id.edit_tv, listener, people).click(R.id.del_tv, listener, people);
    }
}
