// Stand-in for ML Kit's InputImage (com.google.mlkit), which needs Google Play services and native code.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

/** Stand-in for ML Kit's InputImage (com.google.mlkit): holds the camera frame for a scanner. */
public class InputImage {

    private final Image mediaImage;
    private final int rotationDegrees;
    private Bitmap bitmap;

    private InputImage(Image mediaImage, int rotationDegrees) {
        this.mediaImage = mediaImage;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image, rotationDegrees);
    }

    /** A still picture, as ExpenseActivity's text recognition passes it. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        InputImage image = new InputImage(null, rotationDegrees);
        image.bitmap = bitmap;
        return image;
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : mediaImage.getWidth();
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
