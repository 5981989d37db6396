// Stand-in for TakePhoto's org.devio.takephoto.model.TImage (not served by any registry): one
// picked or taken image, its original file path and, once compressed, the compressed file's path.
package org.devio.takephoto.model;

import java.io.Serializable;

public class TImage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Where an image came from: the camera, or anywhere else (gallery, server, placeholder). */
    public enum FromType {
        CAMERA, OTHER
    }

    private String originalPath;
    private String compressPath;

    private TImage(String path) {
        this.originalPath = path;
    }

    public static TImage of(String path, FromType fromType) {
        return new TImage(path);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
