/*
 * Prompts for a new name for one FileItem, prefilling the field with its current name. Rename
 * starts a RenameTask with item.file, the absolute path of file and the entered text, so the new
 * path is file's path + "/" + the name. Position and needsRoot are passed through unchanged so the
 * task can replace the adapter row in place and decide whether to use root.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.R;

import java.io.File;

public class RenameDialogBuilder extends AlertDialog.Builder {
    private final int position;
    private final File file;
    private final BrowserHost host;
    private final FileItem item;
    private final boolean needsRoot;

    public RenameDialogBuilder(BrowserHost host, int position, FileItem item, File file, boolean needsRoot) {
        super(host.getHostActivity());
        this.host = host;
        this.item = item;
        this.file = file;
        this.position = position;
        this.needsRoot = needsRoot;
    }

    /**
     * Sets the title, view and buttons on this builder and returns create(). The text is read only
     * when Rename is pressed.
     */
    public AlertDialog buildDialog(Object... params) {
        setTitle("Rename");
        final View layout = LayoutInflater.from(this.host.getHostActivity()).inflate(R.layout.rename_dialog, null);
        setView(layout);
        final EditText edittextFilename = (EditText) layout.findViewById(R.id.InputEditText);
        if (item != null)
            edittextFilename.setText(item.getName());

        setCancelable(true);

        setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        setPositiveButton("Rename", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String fileNewName = edittextFilename.getText().toString();
                // An empty name closes the dialog with a toast and starts no task. A name of
                // spaces is passed on as it is.
                if (fileNewName.length() == 0) {
                    dialog.dismiss();
                    Toast.makeText(RenameDialogBuilder.this.host.getHostActivity(), "Empty File name", Toast.LENGTH_LONG).show();
                } else {
                    final RenameTask renameTask = new RenameTask(RenameDialogBuilder.this.host, item, position, needsRoot);
                    renameTask.execute(item.file, file.getAbsolutePath(), fileNewName);
                }
            }
        });
        return create();
    }
}
