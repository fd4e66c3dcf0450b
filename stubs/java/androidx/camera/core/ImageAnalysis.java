// Stand-in for CameraX's ImageAnalysis (androidx.camera:camera-core), which needs a newer androidx than aapt takes.
package androidx.camera.core;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

/**
 * Stand-in for CameraX's ImageAnalysis (androidx.camera:camera-core). Instead of a camera, each
 * frame is read from the image file that the system property "camera.image" names, every 100 ms
 * while the owner is started. As with STRATEGY_KEEP_ONLY_LATEST, no frame is handed on before the
 * analyzer has closed the previous one. While the property is unset or the file unreadable, the
 * camera sees nothing and no frame is delivered.
 */
public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private Executor executor;
    private Analyzer analyzer;
    private volatile boolean running;

    public interface Analyzer {
        void analyze(@NonNull ImageProxy image);
    }

    public static final class Builder {
        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void start(final LifecycleOwner owner) {
        running = true;
        final Semaphore free = new Semaphore(1);
        Thread camera = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    try {
                        free.acquire();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    final ImageProxy frame = owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                            && running && analyzer != null ? ImageProxy.read(System.getProperty("camera.image"), free) : null;
                    if (frame == null) {
                        free.release();
                        continue;
                    }
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            analyzer.analyze(frame);
                        }
                    });
                }
            }
        }, "camera");
        camera.setDaemon(true);
        camera.start();
    }

    @Override
    public void stop() {
        running = false;
    }
}
