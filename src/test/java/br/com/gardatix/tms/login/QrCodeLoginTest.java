/*
 * Logs in by scanning a QR code: scan encodes a login URI into a 400 by 400 PNG, points the
 * camera.image property at it, grants CAMERA and opens QrCodeLoginActivity. Each test then waits
 * for the outcome against the TestBackend server. The right token ends with a finished activity, a
 * logged-in user, the MenuActivity started and an active device registered on the server; a wrong
 * token shows the server's message and stays on the screen. waitFor, a polling loop over the main
 * looper, is public and static, and the other test classes use it too.
 */
package br.com.gardatix.tms.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.modules.login.QrCodeLoginActivity;
import br.com.gardatix.tms.modules.menu.MenuActivity;

/** Login by the QR code that the web system shows, read by the camera (stand-in) from an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeLoginTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private ActivityController<QrCodeLoginActivity> screen;

    @After
    public void stopTheCamera() {
        // Destroying the screen stops the camera; clearing the property keeps later tests from
        // reading this image.
        screen.destroy();
        System.clearProperty("camera.image");
    }

    @Test
    public void rightTokenReachesTheMenu() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // A stale earlier push token, which a successful login must clear to an empty string.
        preferences.edit().putString("TokenFCMOld", "stale-token").apply();
        QrCodeLoginActivity activity = scan("maria", "abc123");
        // The activity finishes once the login is done.
        waitFor(activity::isFinishing);

        DataHelper dataHelper = new DataHelper(app);
        assertTrue(dataHelper.isUsuarioLogado());
        assertTrue(dataHelper.getPolitics().contains("GIADIG"));
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        boolean registered = false;
        // OR-accumulates over all devices, so one active device for this login is enough.
        for (JsonNode device : TestBackend.server().state().path("dispositivos"))
            registered |= device.path("login").asText().equals("maria") && device.path("ativo").asBoolean();
        assertTrue(registered);
        // A registered device has no earlier push token to replace.
        assertEquals("", preferences.getString("TokenFCMOld", null));
    }

    @Test
    public void wrongTokenShowsTheServersMessageAndStays() throws Exception {
        QrCodeLoginActivity activity = scan("maria", "wrong");
        // The progress dialog shows first; then the task's error.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Usuário ou token inválido", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertFalse(new DataHelper(app).isUsuarioLogado());
    }

    /** Puts a QR code of the login URI before the camera and opens the login screen. */
    private QrCodeLoginActivity scan(String login, String token) throws Exception {
        // The login URI holds the server address and the agency, client, user and token as query
        // parameters.
        String uri = "tms://login?url=" + TestBackend.server().url() + "&urlagencia=agencia&urlcliente=acme&urlusuario="
                + login + "&urltoken=" + token;
        BitMatrix matrix = new QRCodeWriter().encode(uri, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Opaque black for set modules and opaque white for the rest, so the image decodes back to
        // the same URI.
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 400; y++)
                image.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File file = File.createTempFile("login", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The system property tells the camera which image file to read.
        System.setProperty("camera.image", file.getPath());
        // With CAMERA granted, the screen opens the camera without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(QrCodeLoginActivity.class).setup();
        return screen.get();
    }

    /** Runs the main looper while the background tasks work, until done (20 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms, which is the 20 s cap. Each round runs the main looper, so
        // callbacks that the background tasks post to it get to run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}
