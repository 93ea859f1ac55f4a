package tordador.filetransfer.become.photo;

import android.app.Activity;

import tordador.filetransfer.become.FileBrowserCallback;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.search.BaseFileAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.a_2;

class CameraPhotoList extends BaseFileAdapter{

	CameraPhotoList(Activity activity, FileBrowserCallback options,
			List<a_2> items, int viewMode){
		super(activity, options, items, viewMode);
		
		iconSize = activity.getResources().getInteger(R.integer.list_item_image);
	}
	
	/**
	 * Starts from originalItems, so earlier filters are dropped. The match is case-sensitive.
	 */
	public void keepCameraPhotos(){
		List<a_2> items = originalItems;
		List<a_2> cameraPhotos = new ArrayList<a_2>();
		
		for (a_2 item : items){
			if (item.b().contains("/DCIM")){
				cameraPhotos.add(item);
			}
		}
		
		// The old list object is emptied in place, so any other reference to it also sees it
		// empty.
		this.items.clear();
		this.items = cameraPhotos;
	}
	
	/**
	 * Starts from originalItems, so earlier filters are dropped. The match is case-sensitive, so
	 * "/DOWNLOAD" would not match.
	 */
	public void keepDownloadPhotos(){
		List<a_2> downloadPhotos = new ArrayList<a_2>();
		
		for (a_2 item : originalItems){
			String path = item.b();
			if (path.contains("/download") || path.contains("/bluetooth") || 
					path.contains("/Download")){
				downloadPhotos.add(item);
			}
		}
		this.items.clear();
		this.items = downloadPhotos;
	}

}
