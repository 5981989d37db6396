// Stand-in for TakePhoto's org.devio.takephoto.compress.CompressConfig (not served by any
// registry): the bounds compression keeps an image within.
package org.devio.takephoto.compress;

public class CompressConfig {

    private final int maxSize;
    private final int maxPixel;
    private final boolean reserveRaw;

    private CompressConfig(Builder builder) {
        this.maxSize = builder.maxSize;
        this.maxPixel = builder.maxPixel;
        this.reserveRaw = builder.reserveRaw;
    }

    /** Largest file size in bytes; 0 or less means no size bound. */
    public int getMaxSize() {
        return maxSize;
    }

    /** Largest width or height in pixels; 0 or less means no pixel bound. */
    public int getMaxPixel() {
        return maxPixel;
    }

    /** True keeps the original file and writes the compressed one beside it in the cache. */
    public boolean isEnableReserveRaw() {
        return reserveRaw;
    }

    public static class Builder {
        private int maxSize = 100 * 1024;
        private int maxPixel = 1200;
        private boolean reserveRaw = true;

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        public Builder enableReserveRaw(boolean reserveRaw) {
            this.reserveRaw = reserveRaw;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(this);
        }
    }
}
