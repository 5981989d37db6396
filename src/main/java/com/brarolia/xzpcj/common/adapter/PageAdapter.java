package com.brarolia.xzpcj.common.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.listener.OnViewClickListener;

import java.util.List;

/**
 * A list the screen loads page by page (10 rows a page) and hands over whole after each page.
 */
abstract class PageAdapter<T> extends RowAdapter<T> {

    PageAdapter(Context context, OnViewClickListener listener) {
        super(context, listener);
    }

    /**
     * @param list        every row loaded so far; the adapter keeps a copy of the list (the rows
     *                    themselves are shared, so a screen's setCheck shows after
     *                    notifyDataSetChanged)
     * @param more        whether this page was a load-more; the whole list is shown either way
     * @param toTop       scroll back to the first row
     * @param hasMore     the list may run over more than one page: a footer row is shown
     * @param canLoadMore the footer reads "loading" (true) or "no more" (false)
     */
    public void setData(List<T> list, boolean more, boolean toTop, boolean hasMore, boolean canLoadMore) {
        // more is not used. The list already holds every row loaded, so it replaces the shown
        // rows, and an empty list shows no footer.
        show(list, toTop, hasMore, canLoadMore);
    }

    /**
     * The check box (check_iv) of a list the screen chooses one row from: shown only in choose
     * mode, where a click carries the row's item.
     */
    protected void bindCheck(Holder holder, boolean chooseMode, boolean checked, Object item) {
        // Outside choose mode the box is gone and no click is set on it here.
        holder.visible(R.id.check_iv, chooseMode);
        if (chooseMode) {
            holder.<ImageView>get(R.id.check_iv).setImageResource(checked ? R.mipmap.check_pressed : R.mipmap.check_normal);
            // The click carries the row's item itself, not its position.
            holder.click(R.id.check_iv, listener, item);
        }
    }
}
