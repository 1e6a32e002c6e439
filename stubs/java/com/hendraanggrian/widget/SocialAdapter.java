/*
 * Stand-in for the SocialView library's SocialAdapter (com.hendraanggrian.widget), which is not
 * served by Maven Central, so this small class is compiled with the app instead. It is an
 * ArrayAdapter for the suggestions of SocialAutoCompleteTextView. Each item's label is the text its
 * own row shows: when items are added, the adapter renders each one with getView (so a subclass's
 * row binding is used) and reads the TextView with the textViewResourceId given to the
 * constructor. Filtering keeps the items whose label contains the typed text (case-insensitive),
 * and a picked item is completed with its label.
 */
package com.hendraanggrian.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class SocialAdapter<T> extends ArrayAdapter<T> {

    private final int textViewResourceId;
    private final Object lock = new Object();
    /** Every item, with its label at the same index. */
    private final List<T> items = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    /** The items the list shows now (all of them, or the last filter's matches). */
    private List<T> shown = new ArrayList<>();
    /** While labels are read, getItem answers from items instead of shown. */
    private boolean labelling;
    private final Filter filter = new LabelFilter();

    public SocialAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return labelling ? items.get(position) : shown.get(position);
    }

    @Override
    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            int first = items.size();
            items.addAll(collection);
            for (int i = first; i < items.size(); i++) {
                labels.add(labelAt(i));
            }
            shown = new ArrayList<>(items);
        }
        notifyDataSetChanged();
    }

    /** Renders the row of items[index] and reads its text view. */
    private String labelAt(int index) {
        labelling = true;
        TextView text = getView(index, null, null).findViewById(textViewResourceId);
        labelling = false;
        return text.getText().toString();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class LabelFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<T> all;
            List<String> names;
            synchronized (lock) {
                all = new ArrayList<>(items);
                names = new ArrayList<>(labels);
            }
            List<T> matches = new ArrayList<>();
            String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
            for (int i = 0; i < all.size(); i++) {
                if (names.get(i).toLowerCase(Locale.ROOT).contains(typed)) {
                    matches.add(all.get(i));
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            shown = (List<T>) results.values;
            if (shown.isEmpty()) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            synchronized (lock) {
                return labels.get(items.indexOf(resultValue));
            }
        }
    }
}
