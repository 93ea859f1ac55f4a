/*
 * Spinner adapter that shows each item's toString text, white in the closed spinner and on a light
 * grey background in the dropdown.
 */
package tordador.filetransfer.become.filebrowser;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import tordador.filetransfer.become.R;

import java.util.List;

public class StorageSpinnerAdapter<MemCard> extends ArrayAdapter<MemCard> {


    StorageSpinnerAdapter(Context context, int resource, List<MemCard> objects) {
        super(context, resource, objects);
    }

    /**
     * convertView is ignored, so each call inflates a new view; a null item would throw on
     * toString.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
        view.setText(getItem(position).toString());
        view.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The platform dropdown item layout must have a CheckedTextView as its root for this cast
        // to hold.
        CheckedTextView checkedTextView = (CheckedTextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        checkedTextView.setText(getItem(position).toString());
        checkedTextView.setBackgroundResource(R.color.light_grey);
        return checkedTextView;
    }
}
