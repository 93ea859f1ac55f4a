/*
 * Offers a two-item chooser for sharing a list of files: the first item hands them to
 * FileShareUtils.shareFiles, and the second builds a multi-file send intent for any app that
 * accepts it. ShareOptionListener maps the clicked index to one of these paths.
 */
package tordador.filetransfer.become.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.FileShareUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends AlertDialog.Builder {

    private final List<FileItem> files;
    private final String mimeType;
    private final Activity activity;
    private final String subject;
    private final String text;

    public ShareDialog(Activity activity, String mimetype, List<FileItem> files, String subject, String text) {
        super(activity);
        this.activity = activity;
        this.files = files;
        this.mimeType = mimetype;
        this.subject = subject;
        this.text = text;
    }

    public AlertDialog buildDialog(Object... params) {
        setTitle("Share Via");


        List<String> options = new ArrayList<>();
        // The order of these labels must match the indices in ShareOptionListener: 0 for the
        // first, 1 for the second.
        options.add("Bluetooth");
        options.add("Other Apps(e.g Email, Drive)");
        ShareOptionListener listener = new ShareOptionListener();
        setItems(options.toArray(new String[options.size()]), listener);

        setCancelable(true);
        return create();
    }

    class ShareOptionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                //bluetooth share
                case 0:
                    FileShareUtils.shareFiles(activity, files, mimeType);
                    break;
                case 1:
                    shareFiles();
                    break;
            }
        }
    }

    private void shareFiles() {
        ArrayList<Uri> uris = new ArrayList<>();

        for (FileItem file : files) {
            // Null entries are skipped, so the URI list can be shorter than the file list.
            if (file != null) {
                // Each entry's file is turned into a share URI through FileShareUtils.
                Uri shareUri = FileShareUtils.getShareUri(activity, file.file);
                uris.add(shareUri);
            }
        }
        // No intent is started when no URIs were collected.
        if (uris.size() > 0) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            // On N and later the receiver gets read access to the URIs; on older releases setFlags
            // replaces all flags with NEW_TASK instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // A failure to start the activity, such as when no app handles the intent, is printed
            // and ignored.
            try {
                activity.startActivity(shareIntent);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
    }
}
