// Stand-in for ML Kit's BarcodeScanner (com.google.mlkit), which needs Google Play services and native code.
package com.google.mlkit.vision.barcode;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ML Kit's barcode scanner, which needs Google Play services and native code: the
 * frame's luminance plane goes to ZXing's decoder (com.google.zxing:core), and what it reads comes
 * back as a Barcode of type URL (a URI) or TEXT. A frame without a code gives an empty list. Asked
 * for FORMAT_QR_CODE, it reads QR codes alone; asked for no format, any format ZXing knows.
 */
public class BarcodeScanner {

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    BarcodeScanner(int[] formats) {
        for (int format : formats) {
            if (format == Barcode.FORMAT_QR_CODE) {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
            }
        }
    }

    public Task<List<Barcode>> process(InputImage inputImage) {
        List<Barcode> barcodes = new ArrayList<>();
        Image image = inputImage.getMediaImage();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer().duplicate();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, plane.getRowStride(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            ParsedResultType type = ResultParser.parseResult(result).getType();
            barcodes.add(new Barcode(result.getText(), type == ParsedResultType.URI ? Barcode.TYPE_URL
                    : type == ParsedResultType.TEXT ? Barcode.TYPE_TEXT : Barcode.TYPE_UNKNOWN));
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return Tasks.forResult(barcodes);
    }
}
