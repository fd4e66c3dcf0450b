/*
 * Drives the new-expense screen end to end. Each test opens ExpenseActivity as a new expense,
 * reaches a reading option through the attach sheet, and checks the value, fiscal number and date
 * fields it fills. For the camera, show renders a barcode into a PNG and leaves its path in the
 * camera.image system property, which the @After method clears. scan then builds the
 * QrCodeNfActivity the screen asked for, waits for it to finish and hands its result back. For a
 * picture, a receipt is drawn as text, saved under the cache directory and returned from the file
 * picker, with DecodingMedia decoding the real file; native graphics mode makes the drawn bitmaps
 * real pixels.
 */
package br.com.gardatix.tms.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.modules.expense.ExpenseActivity;
import br.com.gardatix.tms.modules.expense.QrCodeNfActivity;
import br.com.gardatix.tms.utils.FormatterUtil;

/** A fiscal note read into a new expense: its NFC-e QR code through the camera, or a picture of the receipt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiscalNoteTest {

    private static final String KEY = "35240312345678000190650010000012341000001233";

    private final Application app = RuntimeEnvironment.getApplication();
    private ExpenseActivity screen;

    @Before
    public void openNewExpense() throws Exception {
        // Granted before the activity is built, so the screen starts with both permissions already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        Intent intent = new Intent(app, ExpenseActivity.class).putExtra("br.com.argo.expense.EXTRA_IS_NEW_EXPENSE", true);
        // setup runs create, start and resume; the screen is only ready once loadingLayout is
        // gone, so every test waits for that first.
        screen = Robolectric.buildActivity(ExpenseActivity.class, intent).setup().get();
        waitFor(() -> screen.loadingLayout.getVisibility() == View.GONE);
    }

    @After
    public void closeDatabase() {
        // Removes the picture path that show left, so no test sees the camera image of an earlier
        // one.
        System.clearProperty("camera.image");
    }

    @Test
    public void numericQrCodeFillsValueDateAndNumber() throws Exception {
        // The parts are split by '|': the key, the 14-digit timestamp 20240315143000, the value
        // 45.90 and two more fields.
        scan(KEY + "|20240315143000|45.90|2|a1b2c3");

        // The value field shows the amount in the app's currency format, so the expectation is
        // built the same way rather than as a fixed string.
        assertEquals(FormatterUtil.formatCurrency(45.90), screen.editTextValue.getText().toString());
        assertEquals(KEY, screen.editTextFiscalNumber.getText().toString());
        // Only the day part of the timestamp, 15 March 2024, is shown, as dd/MM/yyyy.
        assertEquals("15/03/2024", screen.textViewDate.getText().toString());
    }

    @Test
    public void codeNoStrategyCanUseGivesQrCodeError() throws Exception {
        // A plain web address, which none of the strategies reads.
        scan("http://www.example.com/cardapio");

        assertEquals(app.getString(R.string.qr_code_error), ShadowToast.getTextOfLatestToast());
        // Nothing is filled: the fiscal number field stays empty.
        assertEquals("", screen.editTextFiscalNumber.getText().toString());
    }

    @Test
    @Config(shadows = DecodingMedia.class)
    public void receiptPictureFillsWhatItsTextGives() throws Exception {
        // The key is printed in groups of four, as on a paper receipt: the regex puts a space
        // after every four characters and trim drops the last one.
        String[] lines = {"MERCADO EXEMPLO LTDA", "25/03/2024 14:05:09", "VALOR TOTAL R$ 45,90", "CHAVE DE ACESSO",
                KEY.replaceAll("(.{4})", "$1 ").trim()};
        // 1400 wide and 120 + 90 per line tall, so 570 pixels for these five lines, leaving room
        // below the last baseline at 100 + 90 × 4 = 460.
        Bitmap receipt = Bitmap.createBitmap(1400, 120 + 90 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(receipt);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, 100 + 90 * i, paint);
        }
        File file = new File(app.getCacheDir(), "images/receipt.png");
        write(receipt, file);
        // Gives the png extension its image/png type under Robolectric, so the screen can find the
        // type of the picked file.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");

        screen.attachFile.performClick();
        // The files option of the attach sheet starts a picker activity, which is then answered by
        // hand with the file's Uri.
        ShadowDialog.getLatestDialog().findViewById(R.id.files).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The fields are not filled at once when the result arrives, so the test waits until the
        // fiscal number holds the key before checking the rest.
        waitFor(() -> KEY.equals(screen.editTextFiscalNumber.getText().toString()));

        assertEquals(FormatterUtil.formatCurrency(45.90), screen.editTextValue.getText().toString());
        // The date comes from the printed 25/03/2024 line, not from the current day.
        assertEquals("25/03/2024", screen.textViewDate.getText().toString());
    }

    @Test
    public void aBarcodeThatIsNoQrCodeIsNotTaken() throws Exception {
        // A Code 128 barcode: readable, but not a QR code.
        show(new Code128Writer().encode("Cardapio do dia", BarcodeFormat.CODE_128, 400, 400));
        QrCodeNfActivity scanner = Robolectric.buildActivity(QrCodeNfActivity.class, new Intent(app, QrCodeNfActivity.class)).setup().get();
        // About 1.5 seconds (30 rounds of 50 ms) of looper time for the scanner to see the frame;
        // still running afterwards means it took nothing.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(scanner.isFinishing());
    }

    /** Shows a QR code of the text to the camera of the scanner that the attach sheet opens, and hands its answer back. */
    private void scan(String code) throws Exception {
        // A 400 × 400 QR code of the text, put before the camera before the scanner opens.
        show(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400));
        screen.attachFile.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qrcode).performClick();
        // The intent the screen started for the scanner; the same intent is the request that
        // receiveResult answers below.
        Intent request = shadowOf(screen).getNextStartedActivity();
        // Robolectric does not start activities on its own, so the scanner is built from that
        // intent here.
        QrCodeNfActivity scanner = Robolectric.buildActivity(QrCodeNfActivity.class, request).setup().get();
        // The scanner finishes once it has taken a code, so waiting on that means its result is
        // set.
        waitFor(scanner::isFinishing);
        shadowOf(screen).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Runs what the screen posted while handling the result, so the fields are filled before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the code's picture before the camera. */
    private static void show(BitMatrix matrix) throws Exception {
        // Each set module of the matrix becomes a black pixel and each clear one a white pixel, at
        // the matrix's own 400 × 400 size.
        Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // A temp file is enough, as the picture only has to last for the test; its path goes into
        // camera.image.
        File file = File.createTempFile("nfce", ".png");
        write(image, file);
        System.setProperty("camera.image", file.getPath());
    }

    /** MediaStore's getBitmap decoding the picture as a device does (Robolectric's answers a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Decodes the bytes behind the Uri; BitmapFactory gives null for data it cannot
            // decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        // Makes the parent folder first, so a path such as images/receipt.png can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 seconds, idling the main looper between checks.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
