// Stand-in for MultipleImageSelect's com.darsh.multipleimageselect.models.Image (not served by
// any registry): one image of the device's gallery as the in-app picker lists it.
package com.darsh.multipleimageselect.models;

public class Image {

    /** The MediaStore id of the image. */
    public long id;
    /** The display name of the file. */
    public String name;
    /** The file's path on the device. */
    public String path;
    /** Whether the picker shows the image as chosen. */
    public boolean isSelected;

    public Image(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }
}
