/*
 * Shows the read-only introduction of a prize, one row per TemplateBean. The item's type doubles
 * as its view type, so each type gets its own layout, and types 1 and any unknown type fall back
 * to the text layout. Rows are built only from the item's data string: a "|"-joined URL list, one
 * URL, a contact account or plain text.
 */
package com.brarolia.xzpcj.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.listener.OnViewClickListener;

import java.util.List;

/**
 * The prize introduction on the detail page, one row per TemplateBean by its type: 1 text, 2 up to
 * three small images ("a|b|c"), 3 one large image, 4 a WeChat and 5 a QQ contact.
 */
public class PrizeJieSaoAdapter extends RowAdapter<Prize.TemplateBean> {

    /**
     * Only three slots exist, so URLs after the third are never shown.
     */
    private static final int[] SMALL_IMAGES = {R.id.item_image1, R.id.item_image2, R.id.item_image3};

    public PrizeJieSaoAdapter(Context context, OnViewClickListener listener) {
        super(context, listener);
    }

    public void setData(List<Prize.TemplateBean> list) {
        // show keeps a copy of the list and passes false for the footer and for scrolling, so no
        // footer row appears.
        show(list, false, false, false);
    }

    @Override
    protected int typeOf(Prize.TemplateBean item) {
        // Using the type as the view type keeps rows of different layouts from being recycled into
        // each other.
        return item.getType();
    }

    @Override
    protected int layoutOf(int viewType) {
        switch (viewType) {
            case 2:
                return R.layout.item_jiesao_images;
            case 3:
                return R.layout.item_jiesao_image;
            case 4:
            case 5:
                return R.layout.item_jiesao_contact;
            default:
                return R.layout.item_jiesao_text;
        }
    }

    @Override
    protected void bind(Holder holder, Prize.TemplateBean item, int position) {
        // A null data string is treated as "", so the split and the text view never receive null.
        String data = item.getData() == null ? "" : item.getData();
        switch (item.getType()) {
            case 2:
                // For example, "a||c" gives three entries and the middle slot becomes invisible.
                // For "a|b" the split yields two entries, so the third slot is hidden.
                String[] urls = data.split("\\|");
                for (int i = 0; i < SMALL_IMAGES.length; i++) {
                    boolean shown = i < urls.length && !urls[i].isEmpty();
                    // an empty slot keeps its place, so the images stay one third wide
                    holder.get(SMALL_IMAGES[i]).setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
                    if (shown) {
                        loadImage(holder.<ImageView>get(SMALL_IMAGES[i]), urls[i]);
                    }
                }
                break;
            case 3:
                loadImage(holder.<ImageView>get(R.id.item_large_iv), data);
                break;
            case 4:
            case 5:
                // The type (4 or 5) picks the WeChat or QQ icon and wording.
                bindContact(holder, item.getType(), data);
                break;
            default:
                holder.text(R.id.item_text_tv, data);
        }
    }
}
