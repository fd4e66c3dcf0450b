package br.com.gardatix.tms.modules.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import br.com.gardatix.argomobile.tasks.ArgoTask;
import br.com.gardatix.argomobile.tasks.GetPolicyTask;
import br.com.gardatix.argomobile.tasks.GetUserDataTask;
import br.com.gardatix.argomobile.tasks.GetUserPermissionsTask;
import br.com.gardatix.argomobile.tasks.InsertDeviceTask;
import br.com.gardatix.argomobile.tasks.LoginTask;
import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.databinding.ActivityQrCodeScannerBinding;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.modules.menu.MenuActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logs the user in with the QR code that the web system shows, whose content is the URI that
 * LoginTask reads. After the login it fetches the permissions, the user's data (which marks the
 * session as logged in), the client's policies and registers this device. A caller waiting for a
 * result gets RESULT_OK; otherwise (after a logout) the menu is opened from here.
 */
public class QrCodeLoginActivity extends Activity {

    private ActivityQrCodeScannerBinding binding;

    private ExecutorService cameraExecutor;

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    // Set while a scanned code is being used, so the frames that keep coming start one login only.
    private boolean loggingIn;

    // The last task of the login that finished: 0 LoginTask, then permissions, user data, policies.
    private int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_qr_code_scanner);

        cameraExecutor = Executors.newSingleThreadExecutor();
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(QrCodeLoginActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(QrCodeLoginActivity.this, new String[]{Manifest.permission.CAMERA}, 101);
                } else {
                    bindCamera();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            bindCamera();
        }
    }

    private void bindCamera() {
        ProcessCameraProvider cameraProvider;
        try {
            cameraProvider = cameraProviderFuture.get();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(binding.previewView.getSurfaceProvider());

        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setTargetResolution(new Size(1280, 720))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();
        imageAnalysis.setAnalyzer(cameraExecutor, new ImageAnalysis.Analyzer() {
            @Override
            public void analyze(@NonNull final ImageProxy imageProxy) {
                InputImage inputImage = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());
                // The frame is closed when the scan ends, so that the next one can come.
                BarcodeScanning.getClient().process(inputImage)
                        .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                            @Override
                            public void onSuccess(List<Barcode> barcodes) {
                                for (Barcode barcode : barcodes) {
                                    if (barcode.getValueType() == Barcode.TYPE_TEXT || barcode.getValueType() == Barcode.TYPE_URL)
                                        login(barcode.getRawValue());
                                }
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                            @Override
                            public void onComplete(@NonNull Task<List<Barcode>> task) {
                                imageProxy.close();
                            }
                        });
            }
        });

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();
        cameraProvider.unbindAll();
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
    }

    /**
     * Runs LoginTask with the scanned URI; the tasks a session needs follow one after another (see
     * onTaskFinished). Codes that carry no login user and token are ignored.
     */
    private void login(String qrCode) {
        Uri uri = Uri.parse(qrCode);
        if (loggingIn || !uri.isHierarchical() || uri.getQueryParameter("urlusuario") == null || uri.getQueryParameter("urltoken") == null)
            return;
        loggingIn = true;
        step = 0;
        showProgressDialog(null, getString(R.string.message_please_wait), false);
        new LoginTask(this, loginSteps).execute(qrCode);
    }

    /**
     * Each task's callback (on the task's thread) starts the next task on the main thread, or shows
     * the task's error and lets the scanner read again once the message is closed.
     */
    private final ArgoTask.TaskCallback loginSteps = new ArgoTask.TaskCallback() {
        @Override
        public Void onTaskFinished(final String error, Bundle bundle) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        closeProgressDialog();
                        new AlertDialog.Builder(QrCodeLoginActivity.this)
                                .setMessage(error)
                                .setPositiveButton(getString(R.string.label_ok), null)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        loggingIn = false;
                                    }
                                })
                                .show();
                        return;
                    }
                    switch (++step) {
                        case 1:
                            new GetUserPermissionsTask(QrCodeLoginActivity.this, loginSteps).execute();
                            break;
                        case 2:
                            new GetUserDataTask(QrCodeLoginActivity.this, loginSteps).execute();
                            break;
                        case 3:
                            new GetPolicyTask(QrCodeLoginActivity.this, loginSteps).execute(new DataHelper(QrCodeLoginActivity.this).getClienteId());
                            break;
                        case 4:
                            new InsertDeviceTask(QrCodeLoginActivity.this, loginSteps).execute();
                            break;
                        default:
                            closeProgressDialog();
                            if (getCallingActivity() != null) {
                                setResult(RESULT_OK);
                            } else {
                                startActivity(new Intent(QrCodeLoginActivity.this, MenuActivity.class));
                            }
                            finish();
                    }
                }
            });
            return null;
        }
    };
}
