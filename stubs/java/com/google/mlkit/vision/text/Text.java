// Stand-in for ML Kit's recognized Text: blocks of lines of words, each with its box.
package com.google.mlkit.vision.text;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Text {
    private final List<TextBlock> blocks = new ArrayList<>();

    Text() {
    }

    public String getText() {
        StringBuilder text = new StringBuilder();
        for (TextBlock block : blocks) {
            text.append(text.length() > 0 ? "\n" : "").append(block.getText());
        }
        return text.toString();
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    /** A run of text with its box; the corner points go clockwise from the top left. */
    abstract static class Part {
        final Rect box = new Rect();

        public abstract String getText();

        public Rect getBoundingBox() {
            return box;
        }

        /**
         * The four corners always come from the upright box, so a slanted word still gets a level
         * rectangle, where ML Kit gives the corners of the rotated text.
         */
        public Point[] getCornerPoints() {
            return new Point[]{new Point(box.left, box.top), new Point(box.right, box.top),
                    new Point(box.right, box.bottom), new Point(box.left, box.bottom)};
        }
    }

    public static class TextBlock extends Part {
        private final List<Line> lines = new ArrayList<>();

        public List<Line> getLines() {
            return lines;
        }

        @Override
        public String getText() {
            StringBuilder text = new StringBuilder();
            for (Line line : lines) {
                text.append(text.length() > 0 ? "\n" : "").append(line.getText());
            }
            return text.toString();
        }
    }

    public static class Line extends Part {
        private final List<Element> elements = new ArrayList<>();

        public List<Element> getElements() {
            return elements;
        }

        @Override
        public String getText() {
            StringBuilder text = new StringBuilder();
            for (Element element : elements) {
                text.append(text.length() > 0 ? " " : "").append(element.getText());
            }
            return text.toString();
        }
    }

    public static class Element extends Part {
        private final String text;

        Element(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }
    }
}
