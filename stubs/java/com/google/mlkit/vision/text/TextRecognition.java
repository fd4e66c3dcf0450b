// Stand-in for ML Kit's TextRecognition, whose native recognizer does not run here: hands out the
// TextRecognizer that reads through Debian's Tesseract.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public final class TextRecognition {
    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
