// Stand-in for CameraX's ImageProxy (androidx.camera:camera-core), which needs a newer androidx than aapt takes.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Semaphore;

/**
 * Stand-in for CameraX's ImageProxy: one frame read from an image file (see ImageAnalysis), as a
 * single-plane luminance (Y8) android.media.Image.
 */
public final class ImageProxy {

    private final Image image;
    private final Semaphore free;

    private ImageProxy(Image image, Semaphore free) {
        this.image = image;
        this.free = free;
    }

    /** The frame in the file at path, or null when there is none. */
    static ImageProxy read(String path, Semaphore free) {
        byte[] file;
        try {
            file = Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(file, 0, file.length);
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] luminance = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            luminance[i] = (byte) ((299 * ((c >> 16) & 255) + 587 * ((c >> 8) & 255) + 114 * (c & 255)) / 1000);
        }
        return new ImageProxy(new Frame(width, height, luminance), free);
    }

    public Image getImage() {
        return image;
    }

    public ImageInfo getImageInfo() {
        return new ImageInfo();
    }

    /** Lets the next frame come. */
    public void close() {
        free.release();
    }

    public static final class ImageInfo {
        /**
         * Always 0 in this stub, so frames are never rotated; CameraX reports the rotation the
         * image needs to be upright for the target rotation.
         */
        public int getRotationDegrees() {
            return 0;
        }
    }

    private static final class Frame extends Image {
        private final int width, height;
        private final Plane plane;

        Frame(final int width, int height, final byte[] luminance) {
            this.width = width;
            this.height = height;
            this.plane = new Plane() {
                @Override
                public int getRowStride() {
                    return width;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(luminance);
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.Y8;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        public int getTransform() {
            return 0;
        }

        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            // A single Y plane, while CameraX analysis frames in its default YUV_420_888 format
            // carry three planes, so code reading the chroma planes would fail here.
            return new Plane[]{plane};
        }

        @Override
        public void close() {
        }
    }
}
