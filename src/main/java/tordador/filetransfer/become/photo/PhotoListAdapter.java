/*
 * Draws each photo as a list row with name, formatted size, last-modified date, checkbox and
 * thumbnail, reusing row views through a ViewHolder stored as the view's tag. Selection lives in
 * each FileItem's selected flag. The checkbox listener writes that flag, and getView reads it back
 * to set the highlight and the check. This keeps the state right when rows are recycled. A default
 * picture icon fills the ImageView until loadThumbnail replaces it.
 */
package tordador.filetransfer.become.photo;

import android.app.Activity;
import android.graphics.Bitmap;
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

import java.util.Date;
import java.util.List;

class PhotoListAdapter extends CameraPhotoList{

	public PhotoListAdapter(Activity activity, FileBrowserCallback options, List<FileItem> items, int viewMode){
		super(activity, options, items, viewMode);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		ViewHolder holder = null;
		// Only a fresh view is inflated and searched for its children; a recycled convertView
		// already carries its ViewHolder.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.list_photos, parent, false);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.photo_icon);
			holder.name = (TextView)convertView.findViewById(R.id.photo_name);
			holder.size = (TextView)convertView.findViewById(R.id.photo_size);
			holder.lastModified = (TextView)convertView.findViewById(R.id.photos_lastmodified);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		final FileItem item = getFile(position);

		// A null item returns the view without rebinding any of its fields.
		if (item == null)
			return convertView;

		final TableRow row = (TableRow)convertView.findViewById(R.id.item_row_layout);

		// The listener is replaced before setChecked runs below, so a recycled checkbox no longer
		// writes to the item it showed before. setChecked fires this new listener only when the
		// state changes, and then it writes back the same value the item already holds.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked){
				if (isChecked){
					item.selected = true;
					row.setBackgroundResource(R.color.color_list_item_selected);
				}
				else {
					row.setBackgroundResource(0);
					item.selected = false;
				}
			}
		});
		String fileName = item.getName();

		holder.name.setText(fileName);
		// Placeholder shown until the thumbnail load below sets the real image.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), 
				R.drawable.ic_action_picture);
		holder.icon.setImageBitmap(defaultBitmap);
		long fileSize = item.length();
		holder.size.setText(FileShareUtils.formatFileSize(fileSize));

		// File.lastModified gives 0 for a missing file, which formats as the epoch.
		Date lastModified = new Date(item.file.lastModified());
		holder.lastModified.setText(dateFormat.format(lastModified));

		if (item.selected){
			row.setBackgroundResource(R.color.color_list_item_selected);
			holder.checkBox.setChecked(true);
		}
		else {
			row.setBackgroundResource(0);
			holder.checkBox.setChecked(false);
		}

		// The view is tagged with the path of the file it now shows, just before the thumbnail
		// load starts.
		holder.icon.setTag(item.getAbsolutePath());
		fileActions.loadThumbnail(item.file, false, holder.icon, iconSize, false, activity);
		return convertView;
	}
}
