package com.brarolia.xzpcj.common.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared ground of the adapters in this package: one row list, one row layout per view type, and
 * row clicks that reach the screen's onViewClick with the data the screen casts. An optional
 * footer row tells whether more pages follow (see show).
 */
abstract class RowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * No row type may equal this value, or the row would be given the footer layout and footer
     * binding.
     */
    private static final int TYPE_FOOTER = -1;

    protected final Context context;
    protected final OnViewClickListener listener;
    /**
     * Subclasses either assign the screen's own list here (no copy) or go through show (a copy).
     */
    protected List<T> items = new ArrayList<>();
    private boolean footer;
    private boolean canLoadMore;
    private RecyclerView recyclerView;

    RowAdapter(Context context, OnViewClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Layout of a row of the given view type.
     */
    protected abstract int layoutOf(int viewType);

    /**
     * position is the row's index in items. It is also its adapter position, since the footer
     * comes after every row.
     */
    protected abstract void bind(Holder holder, T item, int position);

    /**
     * Called once for each new row view, for set-up that does not depend on the item.
     */
    protected void create(Holder holder, int viewType) {
    }

    /**
     * Rows of one type share one layout and one create set-up. Subclasses with several layouts
     * return their item's type.
     */
    protected int typeOf(T item) {
        return 0;
    }

    /**
     * Shows a copy of list. footer adds a last row reading "loading" while canLoadMore, else "no
     * more"; toTop scrolls back to the first row.
     */
    protected void show(List<T> list, boolean toTop, boolean footer, boolean canLoadMore) {
        // A copy, so later changes to the caller's list reach the adapter only when show is called
        // again. null shows no rows.
        items = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        // No footer under an empty list, so an empty result shows no "no more" row.
        this.footer = footer && !items.isEmpty();
        this.canLoadMore = canLoadMore;
        notifyDataSetChanged();
        // Scrolling needs the attached RecyclerView, so before it is attached toTop does nothing.
        if (toTop && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        // The footer, when shown, is the row at position items.size().
        return items.size() + (footer ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? typeOf(items.get(position)) : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_FOOTER ? R.layout.item_footer : layoutOf(viewType);
        Holder holder = new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
        // Footers get no item set-up, so create only ever sees row types.
        if (viewType != TYPE_FOOTER) {
            create(holder, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        if (position < items.size()) {
            bind(holder, items.get(position), position);
        } else {
            holder.text(R.id.item_footer_tv, context.getString(canLoadMore ? R.string.item_footer_loading : R.string.item_footer_end));
        }
    }

    /**
     * The first entry of a "|"-joined image list such as Prize.photo, or null.
     */
    static String firstImage(String images) {
        // For example, "a.jpg|b.jpg" gives "a.jpg", and "|b.jpg" gives "".
        return TextUtils.isEmpty(images) ? null : images.split("\\|")[0];
    }

    /**
     * A prize tier's cover: its local cover file wins over its photo URLs, then cover_img; null
     * when it has none.
     */
    static Object tierCover(Prize prize) {
        if (prize.getCoverImageFile() != null) {
            return prize.getCoverImageFile();
        }
        String photo = firstImage(prize.getPhoto());
        return !TextUtils.isEmpty(photo) ? photo : TextUtils.isEmpty(prize.getCover_img()) ? null : prize.getCover_img();
    }

    /**
     * "一等奖", "二等奖", "三等奖" for index 0, 1, 2.
     */
    static String gradeName(Context context, int index) {
        String[] grades = context.getResources().getStringArray(R.array.item_grades);
        // The index is clamped. A negative index gives the first label, and 5 with three labels
        // gives the third.
        return grades[Math.max(0, Math.min(index, grades.length - 1))];
    }

    /**
     * The claim type Prize.collar_prize names: 1 快递邮寄, 2 联系我领奖; "" (not chosen) otherwise.
     */
    static String claimName(Context context, int collarPrize) {
        String[] types = context.getResources().getStringArray(R.array.dialog_choice_items);
        // Values outside 1 to the array length, including 0 for not chosen, give "" rather than an
        // exception.
        return collarPrize >= 1 && collarPrize <= types.length ? types[collarPrize - 1] : "";
    }

    /**
     * A WeChat (type 4) or QQ (type 5) contact row: its icon and "微信号：account" / "QQ号：account".
     */
    static void bindContact(Holder holder, int type, String account) {
        boolean qq = type == 5;
        holder.<ImageView>get(R.id.item_contact_iv).setImageResource(qq ? R.mipmap.qq_people_s : R.mipmap.wx_people_s);
        // A null account shows as an empty account after the label.
        holder.text(R.id.item_contact_tv, holder.itemView.getContext().getString(qq ? R.string.item_qq : R.string.item_wechat, account == null ? "" : account));
    }

    static void loadImage(ImageView view, Object source) {
        ImageDownloader.getInstance().loadImage(view, source, R.mipmap.item_image_placeholder);
    }

    /**
     * A row's views, found once.
     */
    static class Holder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        Holder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        <V extends View> V get(int id) {
            // A view that was not found is stored as null, so it is looked up again on every call.
            // Only found views are effectively cached.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        Holder text(int id, CharSequence text) {
            this.<TextView>get(id).setText(text);
            return this;
        }

        Holder visible(int id, boolean visible) {
            get(id).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        Holder click(int id, OnViewClickListener listener, Object data) {
            ClickUtils.setOnClick(get(id), listener, data);
            return this;
        }
    }

    /**
     * Writes what is typed into an EditText into the row's current item; setting the text on bind
     * writes nothing. Made once per row view, it stays on its EditText (as its tag).
     */
    abstract static class Input<T> implements TextWatcher {
        private T item;
        private boolean binding;

        Input(EditText editText) {
            // The tag ties the watcher to its view, so the static bind can find it from the
            // EditText alone.
            editText.addTextChangedListener(this);
            editText.setTag(this);
        }

        @SuppressWarnings("unchecked")
        static <T> void bind(EditText editText, T item, String text) {
            // The EditText must have been passed to an Input constructor in create, or its tag is
            // not an Input.
            Input<T> input = (Input<T>) editText.getTag();
            // binding stays true while setText runs, so afterTextChanged skips the text set here
            // and only typing is written.
            input.binding = true;
            // The item is switched before setText, so the previous item is never given this row's
            // text.
            input.item = item;
            editText.setText(text == null ? "" : text);
            input.binding = false;
        }

        abstract void write(T item, String text);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing is written before the first bind, while item is still null.
            if (!binding && item != null) {
                write(item, s.toString());
            }
        }
    }
}
