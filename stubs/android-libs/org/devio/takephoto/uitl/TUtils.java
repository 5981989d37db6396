// Stand-in for TakePhoto's org.devio.takephoto.uitl.TUtils (not served by any registry; the
// package name keeps the library's spelling): conversion of picked images to TImages.
package org.devio.takephoto.uitl;

import com.darsh.multipleimageselect.models.Image;

import org.devio.takephoto.model.TImage;

import java.util.ArrayList;

public class TUtils {

    private TUtils() {
    }

    /**
     * One TImage per picked image, in the same order, holding the image's file path.
     */
    public static ArrayList<TImage> getTImagesWithImages(ArrayList<Image> images, TImage.FromType fromType) {
        ArrayList<TImage> list = new ArrayList<>();
        if (images != null) {
            for (Image image : images) {
                list.add(TImage.of(image.path, fromType));
            }
        }
        return list;
    }
}
