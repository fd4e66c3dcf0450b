// Stand-in for CameraX's Preview (androidx.camera:camera-core), which needs a newer androidx than aapt takes.
package androidx.camera.core;

/** Stand-in for CameraX's Preview: nothing is drawn on the PreviewView. */
public final class Preview extends UseCase {

    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }
}
