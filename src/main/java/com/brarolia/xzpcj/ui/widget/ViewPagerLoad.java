/*
 * Banner image loader that hands each path, of any object type, to the ImageDownloader singleton
 * for display in the given ImageView.
 */
package com.brarolia.xzpcj.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;
import com.brarolia.xzpcj.util.ImageDownloader;

public class ViewPagerLoad extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        ImageDownloader.getInstance().loadImage(imageView, path, 0);
    }
}
