package com.brarolia.xzpcj.common.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.util.ClickUtils;

import java.util.List;

import org.devio.takephoto.model.TImage;

/**
 * AddPrizeGoodActivity's grid of prize images. An image with an empty original path is the "add"
 * cell. The image (public_image_view) and its remove button (public_image_view_cancel) carry the
 * position (an Integer). ImageDragCallback drags images into a new order through onItemMove.
 */
public class ImageGridAdapter extends RowAdapter<TImage> {

    private boolean editable;

    public ImageGridAdapter(Context context, OnViewClickListener listener) {
        super(context, listener);
    }

    /**
     * Shows the screen's own list: the screen changes it and then calls refresh. editable shows
     * the remove buttons and allows moving.
     */
    public void setData(List<TImage> images, boolean editable) {
        // Keeps the caller's list itself, so a move made here reorders the screen's list too.
        items = images;
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Moves the image at from to to. Nothing moves (false) when not editable, when a position is
     * out of range or when either is the "add" cell.
     */
    public boolean onItemMove(int from, int to) {
        // Every check runs before the list is touched, so a refused move leaves the order and the
        // add cell where they were.
        if (!editable || from < 0 || to < 0 || from >= items.size() || to >= items.size()
                || TextUtils.isEmpty(items.get(from).getOriginalPath()) || TextUtils.isEmpty(items.get(to).getOriginalPath())) {
            return false;
        }
        // Remove-then-insert shifts the images between from and to by one place. For example,
        // moving 0 to 2 turns A,B,C into B,C,A.
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    protected int layoutOf(int viewType) {
        return R.layout.item_image;
    }

    /**
     * The clicks carry the position the cell is laid out at, which stays right while images are
     * dragged to new places (no rebinding happens then).
     */
    @Override
    protected void create(Holder holder, int viewType) {
        // getLayoutPosition is read at click time instead of a position bound earlier, because a
        // dragged cell keeps its holder but changes place.
        OnViewClickListener atPosition = (v, data) -> listener.onViewClick(v, holder.getLayoutPosition());
        ClickUtils.setOnClick(holder.get(R.id.public_image_view), atPosition);
        ClickUtils.setOnClick(holder.get(R.id.public_image_view_cancel), atPosition);
    }

    @Override
    protected void bind(Holder holder, TImage image, int position) {
        ImageAdapter.bindImage(holder, image, editable);
    }
}
