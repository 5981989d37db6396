// Stand-in for youth banner's com.youth.banner.loader.ImageLoader (not served by any registry):
// the base of the loaders that put a banner page's picture into its ImageView
// (ui.widget.ViewPagerLoad); ui.widget.Banner makes each page's view with createImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /**
     * Shows the picture at path (a URL, file, resource id, ...) in imageView.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /**
     * The view one banner page shows its picture in.
     */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
