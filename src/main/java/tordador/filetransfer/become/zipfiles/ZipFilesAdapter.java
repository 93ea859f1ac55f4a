/*
 * List adapter for archive files found on storage. getView binds each row's icon, name, size and
 * date, and keeps the row highlight and checkbox in step with each FileItem's selected flag.
 * filterDownloads narrows the shown items to a subset of the full list kept in originalItems.
 */
package tordador.filetransfer.become.zipfiles;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import tordador.filetransfer.become.FileBrowserCallback;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.FileShareUtils;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.search.BaseFileAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ZipFilesAdapter extends BaseFileAdapter {
    ZipFilesAdapter(Activity activity, FileBrowserCallback options, List<FileItem> items, int viewMode) {
        super(activity, options, items, viewMode);
    }

    // keeps only files that lie in download or bluetooth folders
    public void filterDownloads() {
        List<FileItem> downloads = new ArrayList();
        // Always filters from originalItems rather than the current items, so choosing Downloaded
        // twice, or after another filter, gives the same result.
        for (FileItem fi : this.originalItems) {
            String path = fi.getAbsolutePath();
            // This is a plain, case-sensitive substring test. "/sdcard/Download/a.zip" and
            // "/sdcard/downloads_old/b.zip" are kept, but "/sdcard/Bluetooth/c.zip" is not, since
            // only the lowercase "/bluetooth" matches.
            if (path.contains("/download") || path.contains("/bluetooth") || path.contains("/Download")) {
                downloads.add(fi);
            }
        }
        this.items.clear();
        // The adapter then serves the new list, but the caller must call notifyDataSetChanged for
        // the view to refresh.
        this.items = downloads;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the layout once and caches its child views in a ViewHolder; a
        // recycled row reuses the cached holder.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_zipfiles, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.zip_icon);
            holder.name = (TextView) convertView.findViewById(R.id.zip_name);
            holder.size = (TextView) convertView.findViewById(R.id.zip_size);
            holder.lastModified = (TextView) convertView.findViewById(R.id.zip_file_lastmodified);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TableRow row = (TableRow) convertView.findViewById(R.id.item_row_layout);
        final FileItem item = getFile(position);
        // With no item, the row is returned unbound and may still show what a recycled row held
        // before.
        if (item == null) {
            return convertView;
        }
        // The listener is replaced before setChecked runs below, so the checkbox change made while
        // binding reaches this item and not the item the recycled row showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking sets item.selected and highlights the row. Unchecking clears
                    // both.
                    item.selected = true;
                    row.setBackgroundResource(R.color.color_list_item_selected);
                    return;
                }
                row.setBackgroundResource(0);
                item.selected = false;
            }
        });
        String name = item.getName();
        holder.name.setText(name);
        holder.icon.setImageBitmap(FileShareUtils.getFileIcon(this.activity.getResources(), name));
        holder.size.setText(FileShareUtils.formatFileSize(item.length()));
        // The last-modified time is read from the underlying File and formatted with the base
        // adapter's dateFormat.
        Date d = new Date(item.file.lastModified());
        holder.lastModified.setText(this.dateFormat.format(d));
        // Row colour and checkbox follow item.selected on every bind, since recycled views carry
        // the previous row's state.
        if (item.selected) {
            row.setBackgroundResource(R.color.color_list_item_selected);
            holder.checkBox.setChecked(true);
        } else {
            row.setBackgroundResource(0);
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }
}
