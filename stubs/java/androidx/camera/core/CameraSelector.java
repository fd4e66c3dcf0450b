// Stand-in for CameraX's CameraSelector (androidx.camera:camera-core), which needs a newer androidx than aapt takes.
package androidx.camera.core;

/** Stand-in for CameraX's CameraSelector: there is one camera, the image file of ImageAnalysis. */
public final class CameraSelector {
    public static final int LENS_FACING_BACK = 1;

    public static final class Builder {
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
