// Stand-in for CameraX's UseCase (androidx.camera:camera-core), which needs a newer androidx than aapt takes.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for CameraX's UseCase (androidx.camera:camera-core), which needs a newer androidx than
 * the build can take. There is no camera: see ImageAnalysis for where frames come from.
 */
public abstract class UseCase {

    /** Called by ProcessCameraProvider.bindToLifecycle. */
    public void start(LifecycleOwner owner) {
    }

    /** Called by ProcessCameraProvider.unbindAll. */
    public void stop() {
    }
}
