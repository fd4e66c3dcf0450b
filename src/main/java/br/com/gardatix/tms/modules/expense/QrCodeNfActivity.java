/*
 * Opens the back camera full screen and feeds its frames to an ML Kit scanner limited to QR codes.
 * The first decoded text or URL payload goes back to the caller as the "nfQrCode" extra with
 * RESULT_OK. onCreate asks for the camera provider, and once it is ready the listener either
 * requests camera permission with code 101 or binds the camera. onRequestPermissionsResult repeats
 * that binding after a grant and closes the screen after a refusal. The inner analyzer runs on a
 * single background thread and returns its result through the outer activity's intent, setResult
 * and finish.
 */
package br.com.gardatix.tms.modules.expense;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Image;
import android.os.Bundle;
import android.util.Size;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import br.com.gardatix.tms.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QrCodeNfActivity extends Activity {

    private PreviewView previewView;

    /**
     * A single-thread executor runs analyze calls one at a time, off the main thread.
     */
    private ExecutorService cameraExecutor;

    /**
     * Both the startup listener and onRequestPermissionsResult call get() on this future, so both
     * paths bind from the same provider.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    private MyImageAnalyzer analyser;

    private String qrCodeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(br.com.gardatix.tms.R.layout.activity_qrcode_nf);

        previewView = findViewById(br.com.gardatix.tms.R.id.previewView);

        //Colocar fullscreen for camerax
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        cameraExecutor = Executors.newSingleThreadExecutor();

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        analyser = new MyImageAnalyzer(getSupportFragmentManager());

        // The listener runs on the main executor only after the future completes. The permission
        // check sits inside it so binding never starts without camera access.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {

                    if (ActivityCompat.checkSelfPermission(QrCodeNfActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Code 101 must match the value checked in onRequestPermissionsResult, or
                        // a grant would never lead to binding.
                        ActivityCompat.requestPermissions(QrCodeNfActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                101);

                    } else {
                        // The future has already completed here, so get() returns without
                        // blocking. If it throws, the trace is printed and no camera is bound.
                        ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                        bindPreview(cameraProvider);
                    }

                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(this));


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 101 with a non-empty result array is handled. An empty array, as from a
        // cancelled request, leaves the screen open with nothing bound.
        if (requestCode == 101 && grantResults.length > 0) {

            // Without the camera there is nothing to scan, so a refusal closes the screen.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }

            ProcessCameraProvider cameraProvider = null;

            try {
                cameraProvider = cameraProviderFuture.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            bindPreview(cameraProvider);

        }
    }

    /**
     * Builds the preview, capture and analysis use cases and ties them to this activity's
     * lifecycle, so the camera starts and stops with the screen.
     */
    private void bindPreview(ProcessCameraProvider cameraProvider) {

        Preview preview = new Preview.Builder()
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        ImageCapture imageCapture = new ImageCapture.Builder().build();

        // Frames are requested near 1280x720. KEEP_ONLY_LATEST drops frames that arrive while one
        // is still being scanned, so only the newest frame waits.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setTargetResolution(new Size(1280, 720))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();

        imageAnalysis.setAnalyzer(cameraExecutor, analyser);

        // Clearing earlier bindings first lets bindPreview run more than once without the new use
        // cases clashing with old ones.
        cameraProvider.unbindAll();
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis);

    }

    /**
     * Declared as an inner class, not a static one, so it can reach getIntent, setResult and
     * finish on the enclosing activity.
     */
    public class MyImageAnalyzer implements ImageAnalysis.Analyzer {

        private FragmentManager fragmentManager;

        public MyImageAnalyzer(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public void analyze(@NonNull ImageProxy imageProxy) {
            scanBarcode(imageProxy);
        }

        private void scanBarcode(ImageProxy imageProxy) {
            @SuppressLint("UnsafeExperimentalUsageError") Image image = imageProxy.getImage();
            // Passing the frame's rotation lets the scanner read the image upright, whatever the
            // device orientation.
            InputImage inputImage = InputImage.fromMediaImage(image, imageProxy.getImageInfo().getRotationDegrees());

                BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                        .build();

            // The scan runs asynchronously, so analyze returns before it finishes. Closing the
            // proxy in onComplete, after success or failure, is what lets CameraX deliver the next
            // frame. Without it, analysis stalls after the first frame.
            BarcodeScanning.getClient(options).process(inputImage)
                    .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                        @Override
                        public void onSuccess(List<Barcode> barcodes) {
                            readBarcodeData(barcodes);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        // A failed scan is ignored: the frame is still closed in onComplete, and
                        // the next frame is tried.
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                        @Override
                        public void onComplete(@NonNull Task<List<Barcode>> task) {
                            imageProxy.close();
                        }
                    });


        }


        private void readBarcodeData(List<Barcode> barcodes) {
            // Every qualifying barcode in a frame calls qrCodeResult. With two QR codes in view,
            // the extra ends up holding the later one's value.
            for (Barcode barcode : barcodes) {
                String rawValue = barcode.getRawValue();
                int valueType = barcode.getValueType();

                switch (valueType) {
                    // Text and URL share one call through fall-through. Any other value type is
                    // skipped and scanning continues.
                    case Barcode.TYPE_TEXT:
                    case Barcode.TYPE_URL:
                        qrCodeResult(rawValue);

                }

            }
        }

        public void qrCodeResult(String qrCodeResult) {

            // The intent that started this activity is reused as the result, so its existing
            // extras go back along with the scanned value.
            Intent intent = getIntent();
            intent.putExtra("nfQrCode", qrCodeResult);
            setResult(RESULT_OK, intent);
            finish();

        }

    }
}
