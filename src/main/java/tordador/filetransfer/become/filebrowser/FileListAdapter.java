/*
 * Binds list rows for files and directories, each showing an icon, name, size, modification date
 * and a checkbox tied to the item's selected flag. The two filter methods rebuild the displayed
 * items from originalItems, keeping only directories or only files. getView reuses rows through a
 * ViewHolder kept in the view's tag and rebinds every field on each call, because a recycled row
 * still holds the previous item's values and listener. Images, videos and APKs get a thumbnail
 * from fileActions after the default icon is set.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.Activity;
import android.graphics.BitmapFactory;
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

// Adapter showing files and directories with a selection checkbox per row
public class FileListAdapter extends BaseFileAdapter {

    public FileListAdapter(Activity activity, FileBrowserCallback callback, List<FileItem> fileList, int viewMode) {
        super(activity, callback, fileList, viewMode);
    }

    /**
     * Remove from the List all the FileItems that are not directories.
     */
    public void filterDirectories() {
        // Filtering starts from originalItems, not the current items, so calling filterFiles after
        // filterDirectories yields the files rather than an empty list.
        List<FileItem> desiredList = new ArrayList<FileItem>();
        for (FileItem item : originalItems) {
            if (item.isDirectory()) {
                desiredList.add(item);
            }
        }
        items.clear();
        items = desiredList;
    }

    public void filterFiles() {
        List<FileItem> desiredList = new ArrayList<FileItem>();
        for (FileItem item : originalItems) {
            if (item.isFile()) {
                desiredList.add(item);
            }
        }
        items.clear();
        items = desiredList;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same file gets a different id after a filter changes
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View vv, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in; otherwise the holder
        // comes back from the view's tag.
        if (vv == null) {
            vv = inflater.inflate(R.layout.list_files, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) vv.findViewById(R.id.file_icon);
            holder.name = (TextView) vv.findViewById(R.id.file_name);
            holder.size = (TextView) vv.findViewById(R.id.file_size);
            holder.lastModified = (TextView) vv.findViewById(R.id.file_lastmodified);
            holder.verticalLine = vv.findViewById(R.id.vertical_line);
            holder.checkBox = (CheckBox) vv.findViewById(R.id.checkbox);
            vv.setTag(holder);
        } else {
            holder = (ViewHolder) vv.getTag();
        }

        final TableRow row = (TableRow) vv.findViewById(R.id.item_row_layout);

        final FileItem file = getFile(position);
        // A null item returns the row without binding it, so a recycled row keeps whatever it last
        // showed.
        if (file == null) {
            return vv;
        }
        // A new listener is set on every bind so that a recycled checkbox updates the current
        // file, not the one the row showed before. Because it is set before setChecked below, that
        // call also fires it and writes the same selected value back.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    file.selected = true;
                    row.setBackgroundResource(R.color.color_list_item_selected);
                } else {
                    row.setBackgroundResource(0);
                    file.selected = false;
                }

            }
        });

        final String fileName = file.getName();
        holder.name.setText(fileName);

        // Set the icon
        if (file.isDirectory()) {
            // Directories hide the size and divider, and files make them visible again, since a
            // recycled row may have come from a directory.
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.directory_icon));
            holder.size.setVisibility(View.GONE);
            holder.verticalLine.setVisibility(View.GONE);
        } else {
            holder.icon.setImageBitmap(FileShareUtils.getFileIcon(activity.getResources(), fileName));
            holder.size.setVisibility(View.VISIBLE);
            holder.verticalLine.setVisibility(View.VISIBLE);
            holder.size.setText(FileShareUtils.formatFileSize(file.length()));
        }

        // Set the modification date
        Date d = (new Date(file.file.lastModified()));
        holder.lastModified.setText(dateFormat.format(d));

        // Set the checkBox
        if(file.selected) {
            // Background resource 0 removes the highlight, so the row look always matches the
            // item's selected flag.
            row.setBackgroundResource(R.color.color_list_item_selected);
            holder.checkBox.setChecked(true);
        } else {
            row.setBackgroundResource(0);
            holder.checkBox.setChecked(false);
        }


        // Load a thumbnail for images, videos and APKs
        holder.icon.setTag(file.getAbsolutePath());
        // The boolean arguments pick the kind: true in the second position for videos, true in the
        // fifth for APKs, and both false for images.
        if (FileShareUtils.isImageFile(fileName)){
            holder.icon.setTag(file.getAbsolutePath());
            fileActions.loadThumbnail(file.file, false, holder.icon, iconSize, false, activity);
        } else if (FileShareUtils.isVideoFile(fileName)) {
            holder.icon.setTag(file.getAbsolutePath());
            fileActions.loadThumbnail(file.file, true, holder.icon, iconSize, false, activity);
        } else if (FileShareUtils.isApkFile(fileName)){
            holder.icon.setTag(file.getAbsolutePath());
            fileActions.loadThumbnail(file.file, false, holder.icon, iconSize, true, activity);
        }
        return vv;
    }

    // Holds references to the views of a row.
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView lastModified;
        View verticalLine;
        CheckBox checkBox;
    }
}
