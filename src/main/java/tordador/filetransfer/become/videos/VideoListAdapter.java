/*
 * Binds video FileItems to rows of the list_videos layout and narrows the shown list by path. The
 * base class holds two lists: originalItems, the full result, and items, what the rows show; the
 * two show methods rebuild items from originalItems and leave notifyDataSetChanged to the caller.
 * Row checkboxes write item.selected, which the selection methods used by VideosFragment rely on.
 */
package tordador.filetransfer.become.videos;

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

class VideoListAdapter extends BaseFileAdapter {

    VideoListAdapter(Activity activity, FileBrowserCallback options, List<FileItem> files, int viewMode) {
        super(activity, options, files, viewMode);
        // The thumbnail size comes from an integer resource and is passed to loadThumbnail for
        // every row.
        iconSize = activity.getResources().getInteger(R.integer.list_item_image);
    }

    /**
     * Case-sensitive substring match on the path: any path that contains "/DCIM" anywhere qualifies.
     */
    public void showCameraOnly() {
        // The new list is built from originalItems before items is cleared, so each filter starts
        // from the full set: choosing downloads after camera does not intersect the two.
        List<FileItem> files = originalItems;
        files = new ArrayList<>();
        for (FileItem file : originalItems) {
            String path = file.getAbsolutePath();
            if (path.contains("/DCIM")) {
                files.add(file);
            }
        }
        items.clear();
        items = files;
    }

    public void showDownloadsOnly() {
        List<FileItem> files = new ArrayList<>();
        for (FileItem file : originalItems) {
            String path = file.getAbsolutePath();
            // Three case-sensitive substrings: "/storage/emulated/0/Download/a.mp4" matches
            // through "/Download", while a folder named "DOWNLOADS" matches none of them.
            if (path.contains("/download") || path.contains("/bluetooth") || path.contains("/Download")) {
                files.add(file);
            }
        }
        items.clear();
        items = files;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled; the ViewHolder kept in the row's tag caches the child views, so
        // findViewById runs only when a row is first inflated.
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.list_videos,
                    parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.video_icon);
            holder.name = (TextView) convertView.findViewById(R.id.video_name);
            holder.size = (TextView) convertView.findViewById(R.id.video_size);
            holder.lastModified = (TextView) convertView.findViewById(R.id.video_lastmodified);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FileItem item = getFile(position);
        // A null item leaves the recycled row showing whatever it held before.
        if (item == null) {
            return convertView;
        }

        final TableRow row = (TableRow)convertView.findViewById(R.id.item_row_layout);
        // The listener is replaced before setChecked runs below, so that call fires this item's
        // listener and writes back the value it already has, instead of the previous position's
        // listener changing another item.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    item.selected = true;
                    row.setBackgroundResource(R.color.color_list_item_selected);
                } else {
                    row.setBackgroundResource(0);
                    item.selected = false;
                }
            }
        });
        String videoName = item.getName();
        holder.name.setText(videoName);
        // A placeholder image is set first; loadThumbnail is then called on the same ImageView.
        holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_picture));
        holder.size.setText(FileShareUtils.formatFileSize(item.length()));
        // File.lastModified returns 0 for a missing file, which formats as the epoch.
        Date date = new Date(item.file.lastModified());
        holder.lastModified.setText(dateFormat.format(date));
        // set icons for the entry
        ImageView imgView = holder.icon;
        String iconKey = item.getAbsolutePath();
        // The view is tagged with the item's path before the thumbnail load is started on it.
        imgView.setTag(iconKey);
        fileActions.loadThumbnail(item.file, true, holder.icon, iconSize, false, activity);

        // Colour and checkbox are reset from item.selected on every bind, because convertView may
        // still show another position's state.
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
