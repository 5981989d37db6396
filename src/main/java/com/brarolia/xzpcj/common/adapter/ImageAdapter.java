package com.brarolia.xzpcj.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.listener.OnViewClickListener;

import java.util.List;

import org.devio.takephoto.model.TImage;

/**
 * One group of small images of an introduction item. An image with an empty original path is the
 * "add" cell. The image (public_image_view) and its remove button (public_image_view_cancel)
 * carry "imagePosition|itemIndex".
 */
public class ImageAdapter extends RowAdapter<TImage> {

    private int itemIndex;

    public ImageAdapter(Context context, OnViewClickListener listener) {
        super(context, listener);
    }

    /**
     * Shows the group's own list: the screen changes it and then calls notifyDataSetChanged.
     */
    public void setImages(List<TImage> images) {
        // The adapter keeps the caller's list, not a copy, so the screen's later edits show after
        // notifyDataSetChanged.
        items = images;
        notifyDataSetChanged();
    }

    /**
     * The position of the introduction item this group belongs to.
     */
    void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    @Override
    protected int layoutOf(int viewType) {
        return R.layout.item_image;
    }

    @Override
    protected void bind(Holder holder, TImage image, int position) {
        bindImage(holder, image, true);
        // The click data is a String, e.g. "2|0" for the third image of the item at position 0.
        String data = position + "|" + itemIndex;
        holder.click(R.id.public_image_view, listener, data).click(R.id.public_image_view_cancel, listener, data);
    }

    /**
     * Shows a picture (its compressed copy when there is one) with the remove button while
     * editable, or the "add" cell without it.
     */
    static void bindImage(Holder holder, TImage image, boolean editable) {
        ImageView view = holder.get(R.id.public_image_view);
        // A null or empty original path marks the add cell, which never shows a remove button.
        boolean add = TextUtils.isEmpty(image.getOriginalPath());
        if (add) {
            view.setImageResource(R.mipmap.item_add_image);
        } else {
            String path = TextUtils.isEmpty(image.getCompressPath()) ? image.getOriginalPath() : image.getCompressPath();
            loadImage(view, path);
        }
        holder.visible(R.id.public_image_view_cancel, editable && !add);
    }
}
