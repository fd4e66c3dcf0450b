// Stand-in for ML Kit's TextRecognizer, whose native recognizer does not run here: it hands the
// picture to Debian's Tesseract (tesseract-ocr, Portuguese data) through tess4j's JNA binding and
// groups the words Tesseract finds into ML Kit's blocks, lines and elements.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class TextRecognizer {
    public Task<Text> process(final InputImage image) {
        final TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        // Only a bitmap is read, and its rotation is ignored: an image from fromMediaImage has no
        // bitmap, so the task fails. ML Kit reads camera frames as well and first turns the
        // picture by rotationDegrees.
        final Bitmap bitmap = image.getBitmapInternal();
        new Thread(new Runnable() {
            public void run() {
                try {
                    source.setResult(recognize(bitmap));
                } catch (Throwable e) {
                    source.setException(e instanceof Exception ? (Exception) e : new Exception(e));
                }
            }
        }).start();
        return source.getTask();
    }

    private static Text recognize(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        ByteBuffer rgb = ByteBuffer.allocateDirect(argb.length * 3);
        for (int c : argb) {
            rgb.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c);
        }
        rgb.flip();
        TessAPI api = TessAPI.INSTANCE;
        ITessAPI.TessBaseAPI handle = api.TessBaseAPICreate();
        Text text = new Text();
        try {
            // Only the Portuguese data is loaded, while ML Kit's Latin recognizer reads any
            // Latin-script language.
            if (api.TessBaseAPIInit3(handle, null, "por") != 0) {
                throw new IllegalStateException("Tesseract has no Portuguese data (tesseract-ocr-por)");
            }
            api.TessBaseAPISetImage(handle, rgb, width, height, 3, 3 * width);
            if (api.TessBaseAPIRecognize(handle, null) != 0) {
                throw new IllegalStateException("Tesseract could not read the picture");
            }
            ITessAPI.TessResultIterator words = api.TessBaseAPIGetIterator(handle);
            if (words == null) {
                return text;
            }
            ITessAPI.TessPageIterator page = api.TessResultIteratorGetPageIterator(words);
            Text.TextBlock block = null;
            Text.Line line = null;
            do {
                Pointer word = api.TessResultIteratorGetUTF8Text(words, ITessAPI.TessPageIteratorLevel.RIL_WORD);
                if (word == null) {
                    continue;
                }
                if (block == null || api.TessPageIteratorIsAtBeginningOf(page, ITessAPI.TessPageIteratorLevel.RIL_BLOCK) != 0) {
                    block = new Text.TextBlock();
                    box(api, page, ITessAPI.TessPageIteratorLevel.RIL_BLOCK, block.box);
                    text.getTextBlocks().add(block);
                    line = null;
                }
                if (line == null || api.TessPageIteratorIsAtBeginningOf(page, ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE) != 0) {
                    line = new Text.Line();
                    box(api, page, ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE, line.box);
                    block.getLines().add(line);
                }
                Text.Element element = new Text.Element(word.getString(0, "UTF-8"));
                api.TessDeleteText(word);
                box(api, page, ITessAPI.TessPageIteratorLevel.RIL_WORD, element.box);
                line.getElements().add(element);
            } while (api.TessResultIteratorNext(words, ITessAPI.TessPageIteratorLevel.RIL_WORD) != 0);
            api.TessResultIteratorDelete(words);
            return text;
        } finally {
            api.TessBaseAPIDelete(handle);
        }
    }

    private static void box(TessAPI api, ITessAPI.TessPageIterator page, int level, Rect box) {
        IntBuffer left = IntBuffer.allocate(1), top = IntBuffer.allocate(1), right = IntBuffer.allocate(1), bottom = IntBuffer.allocate(1);
        api.TessPageIteratorBoundingBox(page, level, left, top, right, bottom);
        box.set(left.get(0), top.get(0), right.get(0), bottom.get(0));
    }
}
