/*
 * Builds a dialog that asks for a name and an entry type and, on OK, starts a CreateFileTask in
 * the current directory. The root, document URI and id settings given to the constructor are
 * passed through unchanged to the task.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.R;

import java.io.File;

class NewFileDialog extends AlertDialog.Builder {
    private final String basePath;
    private final boolean rootEnabled;
    private final BrowserHost host;
    private Uri documentUri;
    private boolean useDocumentUri;
    private String documentId;


    NewFileDialog(BrowserHost browserHost, String basePath, boolean rootModeEnabled, Uri documentUri, boolean useDocumentUri, String documentId) {
        super(browserHost.getHostActivity());
        this.host = browserHost;
        this.basePath = basePath;
        this.rootEnabled = rootModeEnabled;
        this.documentUri = documentUri;
        this.useDocumentUri = useDocumentUri;
        this.documentId = documentId;
    }

    /**
     * The params are not read.
     */
    public AlertDialog buildDialog(Object... params) {
        setTitle(R.string.new_file_name_folder);

        View textEntryView = LayoutInflater
                .from(host.getHostActivity())
                .inflate(R.layout.newfile_dialog, null);

        setView(textEntryView);
        final EditText inputEdit = (EditText) textEntryView
                .findViewById(R.id.InputEditText);
        final Spinner typeSpinner = (Spinner) textEntryView.findViewById(R.id.fileTypesSpinner);

        final File baseFile = new File(basePath);
        inputEdit.setText("");
        setCancelable(true);
        setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int selectedItemPos = typeSpinner.getSelectedItemPosition();
                String newFileName = inputEdit.getText().toString();
                // An empty name closes the dialog with a toast and starts no task.
                if (newFileName.isEmpty()) {
                    dialog.dismiss();
                    Toast.makeText(host.getHostActivity(), R.string.empty_file_Name_folder, Toast.LENGTH_LONG).show();
                    return;
                }
                // The name is appended with no separator added, so basePath needs a trailing one:
                // "/sdcard/Docs/" plus "notes" gives "/sdcard/Docs/notes".
                String path = basePath + newFileName;

                EntryType fileType = EntryType.FILE;
                // Spinner position 1 means folder; every other position, including no selection,
                // creates a plain file.
                if (selectedItemPos == 1)
                    fileType = EntryType.FOLDER;

                // The task receives the parent as a File and the full path as a String, the order
                // in which createFile reads them.
                new CreateFileTask(host, rootEnabled, fileType, useDocumentUri, documentUri, documentId).execute(baseFile, path);
            }
        });


        return create();
    }


}
