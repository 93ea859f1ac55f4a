/*
 * List adapter for audio files. Each FileItem becomes a row with a fixed music icon, name,
 * formatted size, modification date and a selection checkbox. Selection lives on the FileItem
 * itself in its selected flag, so a recycled row rebuilds its checkbox and highlight from that
 * flag on every bind. filterDownloads narrows the visible items, working from originalItems. The
 * items, originalItems, inflater, activity and dateFormat fields come from BaseFileAdapter.
 */
package tordador.filetransfer.become.music;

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

class MusicAdapter extends BaseFileAdapter {
    public MusicAdapter(Activity activity, FileBrowserCallback options,
                        List<FileItem> files, int viewMode) {
        super(activity, options, files, viewMode);
    }

    // Keeps only the files that lie in a download or bluetooth folder
    public void filterDownloads() {
        List<FileItem> downloadedList = new ArrayList<>();
        String path;
        // The scan reads originalItems, not the current items, so repeated calls give the same
        // list. The test is a case-sensitive substring match. For example,
        // /storage/emulated/0/Download/a.mp3 is kept, but a path containing only "/DOWNLOAD" or
        // "/Bluetooth" is not.
        for (FileItem music : originalItems) {
            path = music.getAbsolutePath();
            if (path.contains("/download") || path.contains("/bluetooth") ||
                    path.contains("/Download")) {
                downloadedList.add(music);
            }
        }
        // The list view does not see the change until notifyDataSetChanged is called, which
        // MusicFragment does right after this call.
        items.clear();
        items = downloadedList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated, and its child views are cached in the tag, only when no recycled
        // view is offered. Otherwise the holder cached earlier is reused and no findViewById
        // lookups are repeated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_music, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.music_icon);
            holder.name = (TextView) convertView.findViewById(R.id.music_name);
            holder.size = (TextView) convertView.findViewById(R.id.music_size);
            holder.lastModified = (TextView) convertView.findViewById(R.id.music_lastmodified);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FileItem file = getFile(position);
        // A null item returns the row without binding it, so a recycled view keeps showing its
        // previous contents.
        if (file == null) {
            return convertView;
        }

        final TableRow row = (TableRow)convertView.findViewById(R.id.item_row_layout);
        // A new listener is attached on every bind, so the checkbox updates the FileItem at this
        // position rather than the one the recycled view showed before.
        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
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

        String name = file.getName();
        holder.name.setText(name);

        holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.music));

        holder.size.setText(FileShareUtils.formatFileSize(file.length()));

        // File.lastModified returns 0 for a missing file, which formats as the epoch date.
        Date lastModDate = new Date(file.file.lastModified());
        holder.lastModified.setText(dateFormat.format(lastModDate));

        // This setChecked runs after the listener is attached, so it may fire that listener. The
        // listener only writes back the same selected value and background, so the state stays
        // consistent.
        if (file.selected) {
            row.setBackgroundResource(R.color.color_list_item_selected);
            holder.checkBox.setChecked(true);
        } else {
            row.setBackgroundResource(0);
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }
}
