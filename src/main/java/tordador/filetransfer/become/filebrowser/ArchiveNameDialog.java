/*
 * Asks the user for an archive base name and a format, then starts a CompressTask that writes the
 * given files into one archive in targetDir. The text selected in the spinner serves both as the
 * file extension and, through ArchiveType.fromName, as the archive format, so the name and the
 * format always come from the same choice. An empty name shows a toast and starts nothing.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.zipfiles.ArchiveType;

import java.io.File;
import java.util.List;

class ArchiveNameDialog extends AlertDialog.Builder {
    private final BrowserHost host;
    private final String defaultName;
    private final List<File> files;
    private final String targetDir;

    ArchiveNameDialog(BrowserHost host, String targetDir, String defaultName, List<File> files) {
        super(host.getHostActivity());

        this.host = host;
        this.defaultName = defaultName;
        this.targetDir = targetDir;
        this.files = files;
    }

    /**
     * Sets the title, the inflated view and both buttons on this builder, then returns create().
     * The EditText and Spinner are captured by the OK listener, so their values are read only when
     * OK is pressed.
     */
    public AlertDialog buildDialog(Object... params) {
        setTitle(R.string.archive_file_Name);
        final View layout = LayoutInflater.from(host.getHostActivity()).inflate(R.layout.newarchive_dialog, null);
        setView(layout);
        final EditText edittextFilename = (EditText) layout.findViewById(R.id.InputEditText);
        edittextFilename.setText(defaultName);
        final Spinner archive_types_spinner = (Spinner) layout.findViewById(R.id.archiveTypesSpinner);

        setCancelable(true);

        setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String fileName;
                // Only a zero-length name is rejected; a name made of spaces passes and becomes
                // part of the archive name.
                if (edittextFilename.getText().toString().length() != 0)
                    fileName = edittextFilename.getText().toString();
                else {
                    Toast.makeText(ArchiveNameDialog.this.host.getHostActivity(), R.string.empty_file_Name, Toast.LENGTH_LONG).show();
                    return;
                }
                final String extension = archive_types_spinner.getSelectedItem().toString();
                final ArchiveType aType = ArchiveType.fromName(extension);
                // For example, "photos" with "zip" selected in the spinner gives "photos.zip".
                final String archiveName = fileName + "." + extension;
                // With an empty file list the dialog closes with no task and no message.
                if (files.size() > 0) {
                    new CompressTask(ArchiveNameDialog.this.host, files).execute(targetDir, archiveName, aType);
                }
            }
        });
        return create();
    }
}
