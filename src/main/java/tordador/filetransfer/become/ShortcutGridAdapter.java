/*
 * Binds each ShortcutObject to a grid cell showing its icon and title, inflating
 * shortcut_grid_item for every position.
 */
package tordador.filetransfer.become;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class ShortcutGridAdapter extends ArrayAdapter<ShortcutObject> {

    public ShortcutGridAdapter(Context context,
                               List<tordador.filetransfer.become.ShortcutObject> shortcuts) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the base
        // class's.
        super(context, 0, shortcuts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ShortcutObject shortcut = getItem(position);

        // Inflate a new view for every item
        final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        // The cast above means the adapter needs an Activity as its context to get the inflater.
        final int layoutResId = R.layout.shortcut_grid_item;
        convertView = inflater.inflate(layoutResId, parent, false);


        ImageView icon = (ImageView) convertView
                .findViewById(R.id.shortcuticon);
        // The icon resource and the title come straight from the item, so each ShortcutObject
        // needs a valid drawable id.
        icon.setImageResource(shortcut.getIconResId());
        TextView tvTitle = (TextView) convertView
                .findViewById(R.id.shortcutTitle);
        tvTitle.setText(shortcut.getTitle());
        return convertView;


    }
}
