/* Stand-in for CustomSpinner (com.piotrek, not served here): a spinner of strings whose hint is item 0,
   shown first and greyed out (not choosable) in the dropdown. */
package com.piotrek.customspinner;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomSpinner extends AppCompatSpinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Items are the hint (position 0, selected at first) followed by the values. */
    public void initializeStringValues(String[] values, String hint) {
        List<String> items = new ArrayList<>();
        items.add(hint);
        items.addAll(Arrays.asList(values));
        setAdapter(new HintAdapter(getContext(), items));
    }

    public void initializeStringValues(String[] values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new ArrayList<>(Arrays.asList(values)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /** As on a device, choosing the item already chosen tells the listener nothing (Robolectric's spinner tells every call). */
    @Override
    public void setSelection(int position) {
        if (position != getSelectedItemPosition()) {
            super.setSelection(position);
        }
    }

    public Object getItem(int position) {
        return getAdapter().getItem(position);
    }

    private static class HintAdapter extends ArrayAdapter<String> {

        HintAdapter(Context context, List<String> items) {
            super(context, android.R.layout.simple_spinner_item, items);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            if (view.getTag() == null) {
                view.setTag(view.getTextColors());
            }
            if (position == 0) {
                view.setTextColor(Color.GRAY);
            } else {
                view.setTextColor((ColorStateList) view.getTag());
            }
            return view;
        }
    }
}
