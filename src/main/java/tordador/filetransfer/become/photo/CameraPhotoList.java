/*
 * Narrows the list to photos by folder: each filter rebuilds the shown items from the full
 * original list, keeping those whose absolute path contains given folder names, so filters replace
 * each other instead of stacking. Callers must call notifyDataSetChanged afterwards, as
 * PhotosFragment does.
 */
package tordador.filetransfer.become.photo;

import android.app.Activity;

import tordador.filetransfer.become.FileBrowserCallback;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.search.BaseFileAdapter;

import java.util.ArrayList;
import java.util.List;

class CameraPhotoList extends BaseFileAdapter{

	CameraPhotoList(Activity activity, FileBrowserCallback options,
			List<FileItem> items, int viewMode){
		super(activity, options, items, viewMode);
		
		// Thumbnail size comes from a resource integer; PhotoListAdapter passes it to
		// loadThumbnail.
		iconSize = activity.getResources().getInteger(R.integer.list_item_image);
	}
	
	/**
	 * Starts from originalItems, so earlier filters are dropped. The match is case-sensitive.
	 */
	public void keepCameraPhotos(){
		List<FileItem> items = originalItems;
		List<FileItem> cameraPhotos = new ArrayList<FileItem>();
		
		for (FileItem item : items){
			if (item.getAbsolutePath().contains("/DCIM")){
				cameraPhotos.add(item);
			}
		}
		
		this.items.clear();
		this.items = cameraPhotos;
	}
	
	public void keepDownloadPhotos(){
		List<FileItem> downloadPhotos = new ArrayList<FileItem>();
		
		for (FileItem item : originalItems){
			String path = item.getAbsolutePath();
			// Any substring of the path counts, so /storage/0/Download/a.jpg and
			// /sdcard/downloads_old/b.png both match, but /Bluetooth in capitals does not.
			if (path.contains("/download") || path.contains("/bluetooth") || 
					path.contains("/Download")){
				downloadPhotos.add(item);
			}
		}
		this.items.clear();
		this.items = downloadPhotos;
	}

}
