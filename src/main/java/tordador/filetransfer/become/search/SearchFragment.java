/*
 * Shows search results as a list and runs file actions on them. onViewCreated reads the query and
 * storage roots from the activity's intent, builds a NameFilter and starts FileSearchTask with
 * this fragment as host. The adapter is later read back through getListAdapter. Single-file
 * actions come from a context menu keyed by item ids 1 to 5, and bulk actions in the options menu
 * work on the adapter's selected items. Deletion goes through ConfirmDeleteTask, which calls
 * getFileAdapter to drop deleted items.
 */
package tordador.filetransfer.become.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.PropertiesDialog;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.applist.AppFilter;
import tordador.filetransfer.become.filebrowser.ShareDialog;
import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.SortDialog;
import tordador.filetransfer.become.FileShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends ListFragment implements BrowserHost{
	private Activity attachedActivity;
	/**
	 * Read from default preferences in onCreate; a change made while the fragment lives is not
	 * seen.
	 */
	private boolean confirmDelete = false;
	private boolean rootExplorer = false;


	@Override
	public Activity getHostActivity() {
		return super.getActivity();
	}
	/**
	 * Lets the fragment receive onOptionsItemSelected for the action bar items.
	 */
	public SearchFragment(){
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = 
				PreferenceManager.getDefaultSharedPreferences(getActivity());
		confirmDelete = preferences.getBoolean("delete_confirmation", false);
		rootExplorer = preferences.getBoolean("root_explorer", false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDividerHeight(2);
		setEmptyText("No Search Result");
		registerForContextMenu(getListView());
		String query;
		ArrayList<File> files = new ArrayList<File>();
		// The intent must carry STORAGE_PATHS; a missing list makes the loop below throw
		// NullPointerException.
		ArrayList<String> storagePaths = getActivity().getIntent().getStringArrayListExtra("STORAGE_PATHS");
        query = getActivity().getIntent().getStringExtra("queryString");
        for (String string : storagePaths) {
        	files.add(new File(string));
		}
        BtFileTransferApp application = (BtFileTransferApp)getActivity().getApplication();
        // The app's saved sort mode becomes the initial order of the results.
        int position = application.getSortMode();
        boolean matchCase = application.isMatchCase();
        // exactMatch is off, so NameFilter uses matcher.checkIndexOf rather than matcher.checkEquals.
        NameFilter nameFilter = new NameFilter(query, matchCase ? org.apache.commons.io.IOCase.SENSITIVE : org.apache.commons.io.IOCase.INSENSITIVE, false);//exactMatch is false
        FileSearchTask sFileSearchTask = new FileSearchTask(this, files, application.getFileBrowserCallback(), false, nameFilter, position);
		// AppFilter.ALL is the only parameter given to the task.
		sFileSearchTask.execute(new AppFilter[]{AppFilter.ALL});		
	}
	
	@Override
	 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	     super.onCreateContextMenu(menu, v, menuInfo);
	     // Ids 1 to 5 are the keys matched in onContextItemSelected.
	     menu.add(0, 1, 0, "Send Via Bluetooth");//groupId, itemId, order, title
	     menu.add(0, 2, 1, "Share");
	     menu.add(0, 3, 2, "Delete");
	     menu.add(0, 4, 3, "Open With...");
	     menu.add(0, 5, 4, "Properties");
	}
	 @Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position is the row in the adapter's shown items, so under a filter it indexes the
		// filtered list.
		FileItem file = ((SearchResultAdapter)getListAdapter()).getFile(info.position);
		switch (item.getItemId()) {
		case 4:
			FileShareUtils.showAppChooser(getActivity(), file);
			return true;

		case 3:
			List<FileItem> files = new ArrayList<FileItem>();
			files.add(file);
			// rootExplorer decides whether the task may fall back to a root shell. With
			// confirmation on, the task goes to FileShareUtils.confirmDelete; otherwise it runs at
			// once.
			ConfirmDeleteTask task = new ConfirmDeleteTask(this, files, rootExplorer);
			if(confirmDelete)
				FileShareUtils.confirmDelete(getActivity(), null, task);
			else
				task.execute();
			return true;
			
		case 2:
			Uri uri = Uri.fromFile(file.file);
			Intent share = new Intent(Intent.ACTION_SEND);
			  share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  share.setType("image/*");
			  share.putExtra(Intent.EXTRA_SUBJECT, "File:"+ file.file.getName());
			  share.putExtra(Intent.EXTRA_STREAM, uri);
			  share.putExtra(Intent.EXTRA_TEXT, "Content");
			  try {
				  getActivity().startActivity(share);
			  } catch (Throwable e) {
				  e.printStackTrace();
			  }
			return true;
			
		case 1:
			// If file.isFile() is false, only a toast is shown and nothing is sent.
			if(file.isFile()){
				FileShareUtils.shareFile(getActivity(), file.file, "text/plain");
			}
			else
				Toast.makeText(getActivity(), "Could not send folder. Select File to send via bluetooth",
						Toast.LENGTH_LONG).show();
			return true;
			
		case 5:
			// Opens the properties dialog for the file's absolute path.
			PropertiesDialog pDialog = new PropertiesDialog(getActivity());
			pDialog.buildDialog(file.getAbsolutePath()).show();
			return true;
			
		default:
			break;
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        // Deletes every selected item; with none selected it only shows a toast.
        case R.id.action_delete:
            SearchResultAdapter adapter = (SearchResultAdapter)getListAdapter();
            ConfirmDeleteTask task;
            if(adapter!=null){
            	List<FileItem> files = adapter.getSelectedItems();
            	if(files != null && files.size() > 0){
    				task = new ConfirmDeleteTask(this, files, rootExplorer);
            		if(confirmDelete)
            			FileShareUtils.confirmDelete(getActivity(), adapter, task);
            		else
            			task.execute();
            	}else{
            		Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
            	}
            }
        	return true;      
        // Switches between select all and deselect all using the adapter's allSelected flag and
        // swaps the menu checkbox icon to match. It then notifies so that rows redraw their
        // checkboxes from item.selected.
        case R.id.action_select:
        	adapter = (SearchResultAdapter) getListAdapter();
        	if(adapter != null){
        		if(adapter.isAllSelected()){
        			item.setIcon(android.R.drawable.checkbox_off_background);
        			item.setChecked(false);
        			adapter.deselectAll();
        		}
        		else{
        			item.setIcon(android.R.drawable.checkbox_on_background);
        			item.setChecked(true);
        			adapter.selectAll();
        		}
        		adapter.notifyDataSetChanged();
        	}
        	return true;
        case R.id.action_send_bluetooth:
            adapter= (SearchResultAdapter)getListAdapter();
            ShareDialog shareDialog;
            if(adapter!=null){
            	List<FileItem> files = adapter.getSelectedItems();
            	if(files != null && files.size() > 0){
            		shareDialog = new ShareDialog(getActivity(), "image/*", files, "Files", "Files");
            		shareDialog.buildDialog().show();
            	}else{
            		Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
            	}
            }
        	return true;
        case R.id.action_sort_search_result:
        	showSortDialog();
        	return true;

        default:
            return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * A null file from an out-of-range position is ignored.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SearchResultAdapter adapter = (SearchResultAdapter)getListAdapter();
		FileItem file = null;
		if(adapter!=null){
			file = adapter.getFile(position);
			if(file!=null){
				FileShareUtils.showAppChooser(getActivity(), file);
			}
		}
	}

	private void showSortDialog(){
		SearchResultAdapter sAdapter = (SearchResultAdapter)getListAdapter();
		BtFileTransferApp application = (BtFileTransferApp) getActivity().getApplication();
		// SortDialog gets the adapter and the current sort mode so it can re-sort the list.
		SortDialog sortDialog = new SortDialog(getActivity(), sAdapter, application.getSortMode());
		sortDialog.buildDialog().show();
	}
	/**
	 * BrowserHost hook used by delete tasks; it casts the list adapter and returns null while none
	 * is set.
	 */
	@Override
	public BaseFileAdapter getFileAdapter() {
		return (BaseFileAdapter)getListAdapter();
	}
	/**
	 * Keeps the activity only while attached; onDetach clears it, so getAttachedActivity returns
	 * null afterwards.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof Activity) {
			attachedActivity = (Activity) activity;
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		attachedActivity = null;
	}
	@Override
	public Activity getAttachedActivity() {
		return attachedActivity;
	}
}
