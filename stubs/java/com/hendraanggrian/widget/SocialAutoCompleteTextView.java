/*
 * Stand-in for the SocialView library's SocialAutoCompleteTextView (com.hendraanggrian.widget),
 * which is not served by Maven Central, so this small class is compiled with the app instead. It
 * is a MultiAutoCompleteTextView that completes @mentions from its mention adapter: once '@' and
 * at least the threshold number of name characters are typed, the adapter's filter is run on the
 * text after '@', and a picked suggestion replaces that text with the suggestion's label (see
 * SocialAdapter) and a space, giving "@name ". It tells a listener whenever the mention being
 * typed changes, and lists the @mentions and #hashtags present in the text. Letters, digits and
 * '_' belong to a mention or hashtag word.
 */
package com.hendraanggrian.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class SocialAutoCompleteTextView extends MultiAutoCompleteTextView {

    private boolean mentionEnabled = true;
    private Function2<MultiAutoCompleteTextView, String, Unit> mentionTextChangedListener;
    /** The mention text last reported to the listener, or null when none was being typed. */
    private String lastMention;

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new MentionTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reportMention(s);
            }
        });
    }

    public void setMentionEnabled(boolean enabled) {
        mentionEnabled = enabled;
    }

    /** Suggestions for @mentions come from this adapter. */
    public <T> void setMentionAdapter(ArrayAdapter<T> adapter) {
        setAdapter(adapter);
    }

    /** Called with (this view, the mention text without '@') whenever the typed mention changes. */
    public void setMentionTextChangedListener(
            Function2<MultiAutoCompleteTextView, String, Unit> listener) {
        mentionTextChangedListener = listener;
    }

    /** The @mentions in the text, without '@', in order. */
    public List<String> getMentions() {
        return words('@');
    }

    /** The #hashtags in the text, without '#', in order. */
    public List<String> getHashtags() {
        return words('#');
    }

    private void reportMention(CharSequence text) {
        String mention = null;
        int end = getSelectionEnd();
        int start = mentionStart(text, end);
        if (mentionEnabled && start >= 0) {
            mention = text.subSequence(start, end).toString();
        }
        if (mention != null && !mention.equals(lastMention)) {
            mentionTextChangedListener.invoke(this, mention);
        }
        lastMention = mention;
    }

    private List<String> words(char sign) {
        List<String> result = new ArrayList<>();
        CharSequence text = getText();
        int length = text.length();
        int i = 0;
        while (i < length) {
            if (text.charAt(i) == sign && (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1)))) {
                int end = i + 1;
                while (end < length && isWordChar(text.charAt(end))) {
                    end++;
                }
                if (end > i + 1) {
                    result.add(text.subSequence(i + 1, end).toString());
                }
                i = end;
            } else {
                i++;
            }
        }
        return result;
    }

    static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * The index just after the '@' of the mention that ends at cursor, or -1 when the cursor is not
     * in a mention.
     */
    static int mentionStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && isWordChar(text.charAt(i - 1))) {
            i--;
        }
        if (i > 0 && text.charAt(i - 1) == '@'
                && (i == 1 || !Character.isLetterOrDigit(text.charAt(i - 2)))) {
            return i;
        }
        return -1;
    }

    /** Tokens are the name characters typed after an '@'; other text gives an empty token. */
    private class MentionTokenizer implements Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            if (!mentionEnabled) {
                return cursor;
            }
            int start = mentionStart(text, cursor);
            return start >= 0 ? start : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && isWordChar(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text + " ";
        }
    }
}
