/*
 * Renders each search-result row. It inflates list_search_items only for new views and caches the
 * children in a ViewHolder. It then fills in the name, the date, the size or a directory icon, and
 * the selection state. Image, video and APK files also get a thumbnail through fileActions.
 * Sorting, filtering and selection storage come from BaseFileAdapter.
 */
package tordador.filetransfer.become.search;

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

import java.util.Date;
import java.util.List;

public class SearchResultAdapter extends BaseFileAdapter{

	public SearchResultAdapter(Activity activity, FileBrowserCallback fileActions, 
			List<FileItem> items, int position){
		super(activity,fileActions,items,position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated; recycled rows reuse the holder stored in their tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_search_items, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.name = (TextView) convertView.findViewById(R.id.file_name);
			holder.size = (TextView) convertView.findViewById(R.id.file_size);
			holder.lastModified = (TextView) convertView.findViewById(R.id.file_lastmodified);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		final FileItem item = getFile(position);
		// getFile gives null for an out-of-range position, and then the view is returned without
		// being filled.
		if(item == null){
			return convertView;
		}
		final TableRow row = (TableRow)convertView.findViewById(R.id.item_row_layout);
		// The listener is replaced on every bind, so it always points at this position's item and
		// row. It is set before setChecked below, so that call can run it too, writing the same
		// selected value back.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					item.selected = true;
					row.setBackgroundResource(R.color.color_list_item_selected);
				}
				else{
					row.setBackgroundResource(0);
					item.selected = false;
				}
			}
		});

		if(item != null){	
			String name=item.getName();
			holder.name.setText(name);
			// File.lastModified returns 0 for a missing file, which formats as the epoch.
			Date lastModified = new Date(item.file.lastModified());
			holder.lastModified.setText(dateFormat.format(lastModified));
			// For a directory the directory icon is used and the size hidden. INVISIBLE
			// keeps the size's layout space.
			if(item.isDirectory()){
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.directory_icon));
				holder.size.setVisibility(View.INVISIBLE);
			}
			else{
				holder.icon.setImageBitmap(FileShareUtils.getFileIcon(activity.getResources(),name));
				holder.size.setVisibility(View.VISIBLE);
				holder.size.setText(FileShareUtils.formatFileSize(item.length()));
			}
			holder.icon.setTag(item.getAbsolutePath());
			// Background and checkbox are reset from item.selected because a recycled row may still
			// show another item's state.
			if(item.selected){
				row.setBackgroundResource(R.color.color_list_item_selected);
				holder.checkBox.setChecked(true);
			}
			else{
				row.setBackgroundResource(0);
				holder.checkBox.setChecked(false);
			}
			
			// The type icon set above stays for other files. Image, video and APK files ask
			// fileActions for a thumbnail of iconSize. The second argument is true only for video
			// and the fifth only for APK.
			if(FileShareUtils.isImageFile(name)){//image thumbnail
				holder.icon.setTag(item.getAbsolutePath());
				fileActions.loadThumbnail(item.file, false, holder.icon, iconSize, false, activity);
			}
			else if(FileShareUtils.isVideoFile(name)){// video thumbnail
				holder.icon.setTag(item.getAbsolutePath());
				fileActions.loadThumbnail(item.file, true, holder.icon, iconSize, false, activity);
			}
			else if (FileShareUtils.isApkFile(name)) {// apk icon
				holder.icon.setTag(item.getAbsolutePath());
				fileActions.loadThumbnail(item.file, false, holder.icon, iconSize, true, activity);
			}
		}
		return convertView;
	}
}
