// Stand-in for CameraX's ImageCapture (androidx.camera:camera-core), which needs a newer androidx than aapt takes.
package androidx.camera.core;

/** Stand-in for CameraX's ImageCapture: bound, but nothing takes pictures through it. */
public final class ImageCapture extends UseCase {

    public static final class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
