/*
 * Lists image files found under the given storage paths and runs actions on them. onViewCreated
 * starts a PhotoLoadTask whose results become the list adapter. Context-menu items act on one
 * long-pressed photo. Options-menu items act on the checked photos or switch between the all,
 * camera and download filters. A tap opens every listed photo in GalleryActivity through the
 * shared GalleryItemStore. Deletions the gallery asks for come back to onActivityResult under
 * request code 200.
 */
package tordador.filetransfer.become.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import tordador.filetransfer.become.BaseFileFragment;
import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.FileShareUtils;
import tordador.filetransfer.become.FileSharer;
import tordador.filetransfer.become.PropertiesDialog;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.SortDialog;
import tordador.filetransfer.become.applist.AppFilter;
import tordador.filetransfer.become.filebrowser.FileTypeFilter;
import tordador.filetransfer.become.filebrowser.RenameDialogBuilder;
import tordador.filetransfer.become.filebrowser.ShareDialog;
import tordador.filetransfer.become.gallery.GalleryActivity;
import tordador.filetransfer.become.gallery.GalleryItem;
import tordador.filetransfer.become.gallery.GalleryItemStore;
import tordador.filetransfer.become.search.BaseFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotosFragment extends BaseFileFragment implements BrowserHost{

	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		getListView().setDividerHeight(2);
		setEmptyText("No Photos Found");
		registerForContextMenu(getListView());
		
		// load the photos
		List<File> storagePaths = new ArrayList<File>();
		// The arguments must hold STORAGE_PATHS, or this loop throws NullPointerException.
		for (String filePath : getArguments().getStringArrayList("STORAGE_PATHS")){
			storagePaths.add(new File(filePath));
		}
		boolean showHiddenFiles = getArguments().getBoolean("show_hidden");
		BtFileTransferApp app = (BtFileTransferApp)getActivity().getApplication();
		// Only image files pass FileTypeFilter.IMAGE_FILTER; the app's sort mode fills the
		// constructor's viewMode parameter.
		loadTask = new PhotoLoadTask(this, storagePaths, app.getFileBrowserCallback(), showHiddenFiles, 
				FileTypeFilter.IMAGE_FILTER, app.getSortMode());
		loadTask.execute(AppFilter.ALL);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		PhotoListAdapter adapter = (PhotoListAdapter)getFileAdapter();
		final FileItem selectedFile = adapter.getFile(info.position);

		switch (item.getItemId()){

		// Menu.FIRST is 1, so the cases cover ids 1 to 6, and these must match the ids the context
		// menu was built with.
		case Menu.FIRST:
			FileShareUtils.shareFile(getActivity(), selectedFile.file, "image/*");
			return true;

		case 2:
			FileSharer sharer = new FileSharer(getActivity());
			sharer.share(selectedFile.file, "image/*", "Image");
			return true;

		case 3:
			// A one-item list lets the multi-item delete task handle a single photo; unlike the
			// options-menu delete, no adapter goes to confirmDelete.
			List<FileItem> deleteFile = new ArrayList<FileItem>();
			deleteFile.add(selectedFile);
			PhotoDeleteTask deleteTask = new PhotoDeleteTask(this, deleteFile, useRoot);
			if (showConfirm){
				FileShareUtils.confirmDelete(getActivity(), null, deleteTask);
			}
			else {
				deleteTask.execute();
			}
			return true;

		case 4:
			new RenameDialogBuilder(this, info.position, selectedFile, selectedFile.file.getParentFile(), 
					useRoot)
			.buildDialog()
			.show();
			return true;

		case 5:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A share URI with a read grant lets another app's viewer open the file.
			intent.setDataAndType(FileShareUtils.getShareUri(getActivity(), selectedFile.file), "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				// Same request code as the gallery, so a result from this viewer also reaches
				// onActivityResult, which acts only on result code 20.
				startActivityForResult(intent, 200);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), "No Photo viewer installed on this device!", Toast.LENGTH_LONG).show();
			}
			return true;

		case 6:
			new PropertiesDialog(getActivity()).buildDialog(selectedFile.getAbsolutePath()).show();
			return true;

		default:
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		switch (item.getItemId()){
		// A partial selection does not count as all selected according to isAllSelected, so the
		// toggle fills it out; only a full selection is cleared.
		case R.id.action_select:
			PhotoListAdapter selectAdapter = (PhotoListAdapter)getFileAdapter();
			if (selectAdapter != null){
				if (selectAdapter.isAllSelected()){
					item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
					selectAdapter.deselectAll();
				}
				else{
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
					selectAdapter.selectAll();
				}
				selectAdapter.notifyDataSetChanged();
			}
			return true;

		case R.id.action_send_bluetooth:
			PhotoListAdapter adap = (PhotoListAdapter)getFileAdapter();
			if (adap != null){
				List<FileItem> selectedItems = adap.getSelectedItems();
				if (selectedItems != null && selectedItems.size() > 0){
					ShareDialog shareDialog = new ShareDialog(getActivity(), "image/*",
							selectedItems, "Photos", "Photos");
					shareDialog.buildDialog().show();
				}
				else{
					Toast.makeText(getActivity(), "No Photos Selected", Toast.LENGTH_LONG).show();
				}
			}
			return true;

		case R.id.action_delete:

			PhotoListAdapter pAdapter = (PhotoListAdapter)getFileAdapter();
			if (pAdapter != null){
				List<FileItem> alItems = pAdapter.getSelectedItems();
				if (alItems != null && alItems.size() > 0){

					PhotoDeleteTask aDeleteTask = new PhotoDeleteTask(this, alItems, useRoot);
					if (showConfirm){
						// Here the adapter goes to confirmDelete, unlike the single-photo delete.
						FileShareUtils.confirmDelete(getActivity(), pAdapter, aDeleteTask);
					}
					else {
						aDeleteTask.execute();
					}
				}
				else{
					Toast.makeText(getActivity(), "No Photos Selected", Toast.LENGTH_LONG).show();
				}
			}
			return true;

		case R.id.action_sort_photos:
			showSortDialog();
			return true;

		// resetItems brings back the unfiltered list; each of the three filter items checks itself
		// so the menu shows which one is active.
		case R.id.all:
			item.setChecked(true);
			BaseFileAdapter adapter = getFileAdapter();
			if (adapter != null){
				adapter.resetItems();
				adapter.notifyDataSetChanged();
			}

			return true;

		case R.id.camera:
			item.setChecked(true);
			PhotoListAdapter camListAdapter = (PhotoListAdapter)getFileAdapter();
			if (camListAdapter != null){
				camListAdapter.keepCameraPhotos();
				camListAdapter.notifyDataSetChanged();
			}

			return true;

		case R.id.downloaded:
			item.setChecked(true);
			PhotoListAdapter downloadedAdapter = (PhotoListAdapter)getFileAdapter();
			if (downloadedAdapter != null){
				downloadedAdapter.keepDownloadPhotos();
				downloadedAdapter.notifyDataSetChanged();
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id){

		final PhotoListAdapter adapter = (PhotoListAdapter)getFileAdapter();
		if (adapter != null){
			// Indeterminate and cancelable; it stays up while the worker thread builds the gallery
			// list.
			final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Opening...", true, true);
			// Kept for the worker, which may still run after the user has left the screen.
			final Activity activity = getActivity();
			new Thread(new Runnable(){
				public void run(){
					// The store is a singleton shared with GalleryActivity, so the list reaches
					// the gallery through it rather than through the intent; it is cleared first
					// so no earlier list remains.
					GalleryItemStore.getInstance().clear();

					Intent imageIntent = new Intent(activity, GalleryActivity.class);
					List<FileItem> allItems = adapter.getItems();
					if (allItems != null && allItems.size() > 0){
						ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
						for (FileItem item : allItems){
							galleryItems.add(new GalleryItem("file://" + item.getAbsolutePath(), item.getName()));
						}
						GalleryItemStore.getInstance().addItems(galleryItems);
						// The tapped position indexes the same adapter items that filled the
						// store, so the gallery opens on that photo, even when a filter is active.
						imageIntent.putExtra("FILE_POSITION", position);
						imageIntent.putExtra("PATH_TYPE", "local");
						// A fragment that has left its activity can start nothing.
						if (isAdded()){
							startActivityForResult(imageIntent, 200);
						}
					}
					// Dismissal must run on the UI thread; it happens even when the gallery was
					// not started.
					activity.runOnUiThread(new Runnable(){

						public void run(){
							if (progressDialog != null && progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}
					});					
				}
			}).start();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		// Result code 20 with a FILES_TO_DELETE list is the only case that deletes anything.
		if (requestCode == 200 && resultCode == 20){
			if (data != null){
				List<String> filesToDelete = data.getStringArrayListExtra("FILES_TO_DELETE");
				if (filesToDelete != null && filesToDelete.size() > 0){
					List<FileItem> files = new ArrayList<FileItem>();
					for (String filePath : filesToDelete){
						// strip the "file://" prefix
						String fileToDelete = filePath.substring(7);
						files.add(new FileItem(new File(fileToDelete), false));
					}
					// Runs without the confirmation dialog, whatever showConfirm says.
					new PhotoDeleteTask(PhotosFragment.this, files, useRoot).execute();
				}
			}
		}		
	}
	
	private void showSortDialog(){

		PhotoListAdapter adapter = (PhotoListAdapter)getFileAdapter();

		BtFileTransferApp app = (BtFileTransferApp)getActivity().getApplication();
		// The dialog sorts this adapter and starts from the app's current sort mode.
		SortDialog sortDialog = new SortDialog(getActivity(), adapter, app.getSortMode());
		sortDialog.buildDialog().show();
	}
}
