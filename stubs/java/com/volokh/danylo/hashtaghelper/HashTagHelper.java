/*
 * Stand-in for the HashTagHelper library (com.volokh.danylo.hashtaghelper), which is not served by
 * Maven Central, so this small class is compiled with the app instead. handle(TextView) colours
 * each tag in the text - a word that starts with '#' or '@' - and reports the word, without its
 * sign, to the listener when it is tapped. Letters, digits, '_' and the additional symbols given
 * to create() belong to a tag word. The text is coloured again whenever it changes.
 */
package com.volokh.danylo.hashtaghelper;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

public class HashTagHelper {

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {
        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener,
                                           char[] additionalSymbols) {
            return new HashTagHelper(color, listener, additionalSymbols);
        }
    }

    /** The watcher each TextView was last handled with, so a rebind replaces rather than adds. */
    private static final Map<TextView, TextWatcher> WATCHERS = new WeakHashMap<>();

    private final int color;
    private final OnHashTagClickListener listener;
    private final char[] additionalSymbols;

    private HashTagHelper(int color, OnHashTagClickListener listener, char[] additionalSymbols) {
        this.color = color;
        this.listener = listener;
        this.additionalSymbols = additionalSymbols == null ? new char[0] : additionalSymbols.clone();
    }

    /** Colours the tags of textView's text now and after every change, and makes them tappable. */
    public void handle(TextView textView) {
        TextWatcher old = WATCHERS.remove(textView);
        if (old != null) {
            textView.removeTextChangedListener(old);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                colour(s);
            }
        };
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.addTextChangedListener(watcher);
        WATCHERS.put(textView, watcher);
        // Setting the text again makes it a Spannable the watcher colours.
        textView.setText(textView.getText());
    }

    private void colour(Spannable text) {
        for (TagSpan span : text.getSpans(0, text.length(), TagSpan.class)) {
            text.removeSpan(span);
        }
        for (TagColour span : text.getSpans(0, text.length(), TagColour.class)) {
            text.removeSpan(span);
        }
        int length = text.length();
        int i = 0;
        while (i < length) {
            char c = text.charAt(i);
            boolean startsTag = (c == '#' || c == '@')
                    && (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1)));
            if (!startsTag) {
                i++;
                continue;
            }
            int end = i + 1;
            while (end < length && isTagChar(text.charAt(end))) {
                end++;
            }
            if (end > i + 1) {
                String word = text.subSequence(i + 1, end).toString();
                text.setSpan(new TagColour(color), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new TagSpan(word), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
    }

    private boolean isTagChar(char c) {
        if (Character.isLetterOrDigit(c) || c == '_') {
            return true;
        }
        for (char symbol : additionalSymbols) {
            if (c == symbol) {
                return true;
            }
        }
        return false;
    }

    private static final class TagColour extends ForegroundColorSpan {
        TagColour(int color) {
            super(color);
        }
    }

    private final class TagSpan extends ClickableSpan {
        private final String word;

        TagSpan(String word) {
            this.word = word;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onHashTagClicked(word);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
