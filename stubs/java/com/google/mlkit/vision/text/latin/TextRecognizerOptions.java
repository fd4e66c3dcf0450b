// Stand-in for ML Kit's text recognition options (its native recognizer does not run here; see
// TextRecognizer).
package com.google.mlkit.vision.text.latin;

public final class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();
}
