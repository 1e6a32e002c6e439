/*
 * Stand-in for the HashTagHelper library (com.volokh.danylo.hashtaghelper), which is not served by
 * Maven Central, so this small class is compiled with the app instead. handle(TextView) colours
 * each tag in the text - a word that starts with '#' or '@' - and reports the word, without its
 * sign, to the listener when it is tapped. Letters, digits and the additional symbols given to
 * create() belong to a tag word.
 */
package com.volokh.danylo.hashtaghelper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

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

    private final int color;
    private final OnHashTagClickListener listener;
    private final String additionalSymbols;

    private HashTagHelper(int color, OnHashTagClickListener listener, char[] additionalSymbols) {
        this.color = color;
        this.listener = listener;
        this.additionalSymbols = new String(additionalSymbols);
    }

    /** Colours the tags of textView's text and makes them tappable. */
    public void handle(TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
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
                text.setSpan(new TagSpan(word), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        // Tags are coloured once here. The library instead watches the text and recolours it as it
        // changes, so later edits get no new spans in this stub.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text);
    }

    private boolean isTagChar(char c) {
        return Character.isLetterOrDigit(c) || additionalSymbols.indexOf(c) >= 0;
    }

    private final class TagSpan extends ClickableSpan {
        private final String word;

        TagSpan(String word) {
            this.word = word;
        }

        @Override
        public void onClick(View widget) {
            listener.onHashTagClicked(word);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
