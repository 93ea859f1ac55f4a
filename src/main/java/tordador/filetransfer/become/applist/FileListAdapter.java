/*
 * Builds rows for the APK file list on top of BaseFileAdapter, reusing inflated list_files rows
 * through a view holder. Each row shows a name, an icon, a size for files only, a last-modified
 * date, and a checkbox that writes straight into the FileItem's selected flag and tints the row.
 * Image, video and APK files have their icons replaced by thumbnails loaded through fileActions,
 * with the ImageView's tag set to the file's path.
 */
package tordador.filetransfer.become.applist;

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

import java.util.Date;
import java.util.List;

public class FileListAdapter extends BaseFileAdapter {

    /**
     * Holds the row's child views, stored on the row with setTag so that recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {

        ImageView   icon;
        TextView    name,size,lastModified;
        View        verticalLine;
        CheckBox    checkBox;

    }

    FileListAdapter(Activity activity, FileBrowserCallback callback, List<FileItem> files, int viewMode) {
        super(activity,callback,files,viewMode);
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder;

        // A row is inflated only when there is no recycled view to reuse.
        if (view == null) {

            view = inflater.inflate(R.layout.list_files,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView)view.findViewById(R.id.file_icon);
            viewHolder.name = (TextView)view.findViewById(R.id.file_name);
            viewHolder.size = (TextView)view.findViewById(R.id.file_size);
            viewHolder.lastModified = (TextView)view.findViewById(R.id.file_lastmodified);
            viewHolder.verticalLine = view.findViewById(R.id.vertical_line);
            viewHolder.checkBox = (CheckBox)view.findViewById(R.id.checkbox);
            view.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder)convertView.getTag();

        }

        final TableRow row = (TableRow)view.findViewById(R.id.item_row_layout);

        final FileItem item = getFile(position);

        // A position with no FileItem returns the row without binding it.
        if(item == null) {
            return view;
        }

        // The listener is replaced on every bind so it refers to this position's item. Because it
        // is attached before the setChecked calls below, any state change caused by binding writes
        // item.selected back to the value it already has, not into the item the recycled row
        // showed before.
        viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton cb,boolean checked) {

                if(checked) {

                    item.selected = true;
                    row.setBackgroundResource(R.color.color_list_item_selected);

                } else {

                    row.setBackgroundResource(0);
                    item.selected = false;

                }

            }

        });

        String fileName = item.getName();
        viewHolder.name.setText(fileName);

        // Directories get the directory icon and hide the size and its divider line. Files show
        // their formatted length.
        if(item.isDirectory()) {

            viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.directory_icon));
            viewHolder.size.setVisibility(View.GONE);
            viewHolder.verticalLine.setVisibility(View.GONE);

        } else {

            viewHolder.icon.setImageBitmap(FileShareUtils.getFileIcon(activity.getResources(),fileName));
            viewHolder.size.setVisibility(View.VISIBLE);
            viewHolder.verticalLine.setVisibility(View.VISIBLE);
            viewHolder.size.setText(FileShareUtils.formatFileSize(item.length()));

        }

        // A file that no longer exists reports 0 from lastModified(), which formats as the epoch.
        Date lastModified = new Date(item.file.lastModified());
        viewHolder.lastModified.setText(dateFormat.format(lastModified));

        if(item.selected) {

            row.setBackgroundResource(R.color.color_list_item_selected);
            viewHolder.checkBox.setChecked(true);

        } else {

            row.setBackgroundResource(0);
            viewHolder.checkBox.setChecked(false);

        }

        // Every row's icon carries the current file's absolute path, so a recycled ImageView never
        // keeps the previous file's path.
        viewHolder.icon.setTag(item.getAbsolutePath());

        // Image, video and APK files each call loadThumbnail. The second argument is true only for
        // video and the fifth only for APK.
        if(FileShareUtils.isImageFile(fileName)) {

            viewHolder.icon.setTag(item.getAbsolutePath());
            fileActions.loadThumbnail(item.file,false,viewHolder.icon,iconSize,false,activity);

        } else if(FileShareUtils.isVideoFile(fileName)) {

            viewHolder.icon.setTag(item.getAbsolutePath());
            fileActions.loadThumbnail(item.file,true,viewHolder.icon,iconSize,false,activity);

        }  else if(FileShareUtils.isApkFile(fileName)) {

            viewHolder.icon.setTag(item.getAbsolutePath());
            fileActions.loadThumbnail(item.file,false,viewHolder.icon,iconSize,true,activity);

        }

        return view;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the files
        // themselves.
        return position;
    }

}
