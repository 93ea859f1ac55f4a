/*
 * Builds a dialog with one text field for a search query. Its search button starts SearchActivity
 * with the query under "queryString" and the storage paths under "STORAGE_PATHS", the two extras
 * SearchFragment reads.
 */
package tordador.filetransfer.become.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import tordador.filetransfer.become.R;

import java.util.ArrayList;

public class SearchDialogBuilder extends AlertDialog.Builder{
	private final Activity activity;
	private final ArrayList<String> storagePaths;
	public SearchDialogBuilder(Activity context, ArrayList<String> paths) {
		super(context);
		activity = context;
		storagePaths = paths;
	}
	
	 /**
	  * params are not read. Each call sets title, view and buttons on this builder again and
	  * creates a new dialog, so the query field starts empty every time.
	  */
	 public AlertDialog buildSearchDialog(Object... params) {
		 setTitle(R.string.search_dialog);
		final View layout = LayoutInflater.from(activity).inflate(R.layout.search_dialog_new, null);
		setView(layout);
		final EditText query = (EditText)layout.findViewById(R.id.search_query);
		setCancelable(true);
		setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		setPositiveButton(R.string.search_label, new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String queryString = query.getText().toString();
					// An empty query dismisses the dialog with a toast and starts no search; text
					// of only spaces is not empty and is searched as it is.
					if(queryString.isEmpty()){
						dialog.dismiss();
						Toast.makeText(activity, R.string.enter_search_string, Toast.LENGTH_LONG).show();
					}
					else{
						Intent intentx = new Intent(activity, SearchActivity.class);
						intentx.putExtra("queryString", queryString);
						intentx.putStringArrayListExtra("STORAGE_PATHS", storagePaths);
						activity.startActivity(intentx);
					}
				}
			});
		return create();
	}
}
