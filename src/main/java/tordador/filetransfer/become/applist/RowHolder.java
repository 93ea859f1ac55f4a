/*
 * Plain holder for one row's icon, three text views and checkbox.
 */
package tordador.filetransfer.become.applist;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class RowHolder {
    ImageView icon;
    TextView title;
    TextView subtitle;
    TextView detail;
    CheckBox checkBox;
}
