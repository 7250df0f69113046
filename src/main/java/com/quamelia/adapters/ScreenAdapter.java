/*
 * Draws one plain single-line row per ScreenElement, showing its title in the app's list text
 * colour.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quamelia.R;
import com.quamelia.entity.ScreenElement;

import java.util.List;

/** Lists the titles of a page's elements, over the list it is given. */
public class ScreenAdapter extends ArrayAdapter<ScreenElement> {

    public ScreenAdapter(Context context, List<ScreenElement> elements) {
        super(context, android.R.layout.simple_list_item_1, elements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The built-in simple_list_item_1 layout is a single TextView, so the cast holds. The text
        // is replaced because ArrayAdapter would otherwise show the element's toString().
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getTitle());
        row.setTextColor(ContextCompat.getColor(getContext(), R.color.list_view_text_color));
        return row;
    }
}
