/*
 * Edits the introduction items in place in the screen's own list. One shared layout serves every
 * type. create runs once per view type and shows the matching section, attaching either a nested
 * ImageAdapter or an Input to the text field. bind then points those at the current item. Typed
 * text and image lists therefore live in the screen's PrizeJieSao objects, and move or delete
 * clicks carry the position.
 */
package com.brarolia.xzpcj.common.adapter;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.listener.OnViewClickListener;

import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.model.TImage;

/**
 * AddPrizeJieSaoActivity's introduction items, by type: 1 text typed straight into the item's
 * data, 2 a group of small images (through ImageAdapter, whose clicks carry
 * "imagePosition|itemIndex"), 3 a large image (its local file wins over its data URL), 4 a WeChat
 * and 5 a QQ contact. up_iv, down_iv and del_iv carry the item position.
 */
public class PrizeJieSaoAdapter2 extends RowAdapter<PrizeJieSao> {

    public PrizeJieSaoAdapter2(Context context, OnViewClickListener listener) {
        super(context, listener);
    }

    /**
     * Shows the screen's own list: the screen changes it and then calls notifyDataSetChanged.
     */
    public void setItems(List<PrizeJieSao> list) {
        // The list is not copied, so what the screen changes and what the Input writes are the
        // same objects.
        items = list;
        notifyDataSetChanged();
    }

    @Override
    protected int typeOf(PrizeJieSao item) {
        // Because the section visibility is fixed in create, the view type must be the item type;
        // otherwise a recycled view would show the wrong section.
        return item.getType();
    }

    @Override
    protected int layoutOf(int viewType) {
        return R.layout.item_jiesao_edit;
    }

    @Override
    protected void create(Holder holder, int viewType) {
        boolean contact = viewType == 4 || viewType == 5;
        // Type 1 and any unknown type use the text field.
        boolean text = !contact && viewType != 2 && viewType != 3;
        holder.visible(R.id.item_text_et, text)
                .visible(R.id.item_images_rv, viewType == 2)
                .visible(R.id.item_large_iv, viewType == 3)
                .visible(R.id.item_contact_ll, contact);
        if (viewType == 2) {
            RecyclerView images = holder.get(R.id.item_images_rv);
            // The small images sit three to a row.
            images.setLayoutManager(new GridLayoutManager(context, 3));
            // Nested scrolling is turned off so the grid scrolls along with the outer list instead
            // of on its own.
            images.setNestedScrollingEnabled(false);
            // The nested adapter shares the screen's listener, so image clicks reach the screen
            // with "imagePosition|itemIndex".
            images.setAdapter(new ImageAdapter(context, listener));
        } else if (text) {
            // The Input stays on the EditText as its tag; Input.bind later retargets it to
            // whichever item the row shows.
            new Input<PrizeJieSao>(holder.<EditText>get(R.id.item_text_et)) {
                @Override
                void write(PrizeJieSao item, String text) {
                    item.setData(text);
                }
            };
        }
    }

    @Override
    protected void bind(Holder holder, PrizeJieSao item, int position) {
        String[] kinds = context.getResources().getStringArray(R.array.item_kinds);
        int type = item.getType();
        // Types 1 to kinds.length map to kinds[type - 1], so type 3 gives kinds[2]; type 0 or an
        // out-of-range type gets kinds[0].
        holder.text(R.id.item_label_tv, kinds[type >= 1 && type <= kinds.length ? type - 1 : 0]);
        if (type == 2) {
            // This is the adapter made in create. The index is set before setImages so that
            // rebound images carry this row's current position.
            ImageAdapter images = (ImageAdapter) holder.<RecyclerView>get(R.id.item_images_rv).getAdapter();
            images.setItemIndex(position);
            // A null file list is shown as an empty group.
            images.setImages(item.getFileList() == null ? new ArrayList<TImage>() : item.getFileList());
        } else if (type == 3) {
            // The local file is preferred over the data URL.
            loadImage(holder.<ImageView>get(R.id.item_large_iv), item.getFile() != null ? item.getFile() : item.getData());
        } else if (type == 4 || type == 5) {
            bindContact(holder, type, item.getData());
        } else {
            // Setting the text through Input.bind writes nothing back into the item.
            Input.bind(holder.<EditText>get(R.id.item_text_et), item, item.getData());
        }
        // Up is hidden on the first row and down on the last row; del_iv is shown on every row.
        holder.visible(R.id.up_iv, position > 0).visible(R.id.down_iv, position < items.size() - 1);
        // The position is captured at bind time, so after a move or delete the screen's
        // notifyDataSetChanged is what brings the carried positions up to date.
        holder.click(R.id.up_iv, listener, position).click(R.id.down_iv, listener, position).click(R.id.del_iv, listener, position);
    }
}
