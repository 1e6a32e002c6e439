/*
 * Maps each FontType to a system font family and a style, and applies the resulting Typeface to
 * any number of text views.
 */
package com.seldario.handler;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the app's type styles to text views. The styles map onto the system's own font
 * families, so no font files are shipped.
 */
public class CustomFontHandler {

    /**
     * Several constants share the same pair; LIGHT, ROBOTOLIGHT and HELVITICALIGHT all give
     * sans-serif-light with a normal style.
     */
    public enum FontType {
        ROBOTOLIGHT("sans-serif-light", Typeface.NORMAL),
        ROBOTOREGULAR("sans-serif", Typeface.NORMAL),
        ROBOTOBOLD("sans-serif", Typeface.BOLD),
        REGULAR("sans-serif", Typeface.NORMAL),
        LIGHT("sans-serif-light", Typeface.NORMAL),
        MEDIUM("sans-serif-medium", Typeface.NORMAL),
        SEMIBOLD("sans-serif-medium", Typeface.BOLD),
        BOLD("sans-serif", Typeface.BOLD),
        HELVITICALIGHT("sans-serif-light", Typeface.NORMAL),
        HELVITICAMEDIUM("sans-serif-medium", Typeface.NORMAL),
        HELVITABOLD("sans-serif", Typeface.BOLD);

        private final String family;
        private final int style;

        FontType(String family, int style) {
            this.family = family;
            this.style = style;
        }
    }

    private static CustomFontHandler instance;

    private CustomFontHandler() {
    }

    /**
     * The instance is created on the first call; it holds no state, so every call behaves the
     * same.
     */
    public static CustomFontHandler getInstance() {
        if (instance == null) {
            instance = new CustomFontHandler();
        }
        return instance;
    }

    public void setCustomFont(FontType fontType, TextView... textViews) {
        // One Typeface is built per call and shared by all the views; SEMIBOLD, for example,
        // becomes sans-serif-medium with BOLD. An empty view list changes nothing, and a null view
        // throws.
        Typeface typeface = Typeface.create(fontType.family, fontType.style);
        for (TextView textView : textViews) {
            textView.setTypeface(typeface);
        }
    }
}
