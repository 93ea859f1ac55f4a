/*
 * Builds a sort dialog over four options, Name, Size, Type and LastModified, whose Ascending and
 * Descending buttons re-sort the given file adapter. When a button is pressed, the chosen option
 * is read from the dialog's list. It is then mapped to a commons-io file comparator adapted to
 * FileItem and passed to sortItems together with its index.
 */
package tordador.filetransfer.become;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import tordador.filetransfer.become.search.BaseFileAdapter;

import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.ExtensionFileComparator;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.comparator.SizeFileComparator;

public class SortDialog extends AlertDialog.Builder {
    private final BaseFileAdapter fileAdapter;
    /**
     * Index of the option checked when the dialog opens. The same 0 to 3 index is passed to
     * sortItems.
     */
    private final int checkedItem;

    /**
     * Constructor
     *
     * @param context : activity hosting the dialog
     */
    public SortDialog(Activity context, BaseFileAdapter fileAdapter, int checkedItem) {
        super(context);
        this.fileAdapter = fileAdapter;
        this.checkedItem = checkedItem;
    }

    /**
     * The title, buttons and items must all be set before create. Each call sets them again and
     * returns a new dialog.
     */
    public AlertDialog buildDialog(Object... params) {

        setTitle("Sort By");
        String[] options = new String[]{"Name", "Size", "Type", "LastModified"};


        setNegativeButton("Descending", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog alertDialog = (AlertDialog) dialog;

                // An index from 0 to 3 picks a sort. Any other value, such as no checked row,
                // leaves the list as it is but still closes the dialog.
                int selected = alertDialog.getListView()
                        .getCheckedItemPosition();

                if (fileAdapter != null) {

                    if (selected == 0) {

                        // Name descending reverses both parts of the composite: files come before
                        // folders, and names run from Z to A within each group.
                        fileAdapter.sortItems(new FileItemComparator(new CompositeFileComparator(
                                DirectoryFileComparator.DIRECTORY_REVERSE, NameFileComparator.NAME_REVERSE)), 0);
                    } else if (selected == 1) {

                        // The other descending orders wrap the ascending comparator in
                        // ReversedComparator, so, for example, a 5 KB file sorts before a 2 KB
                        // file.
                        fileAdapter.sortItems(new ReversedComparator(
                                new FileItemComparator(SizeFileComparator.SIZE_COMPARATOR)), 1);

                    } else if (selected == 2) {

                        fileAdapter.sortItems(new ReversedComparator(
                                new FileItemComparator(ExtensionFileComparator.EXTENSION_COMPARATOR)), 2);


                    } else if (selected == 3) {

                        fileAdapter.sortItems(new ReversedComparator(
                                new FileItemComparator(LastModifiedFileComparator.LASTMODIFIED_COMPARATOR)), 3);


                    }
                }


                dialog.dismiss();
            }
        });


        setPositiveButton("Ascending", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog alertDialog = (AlertDialog) dialog;

                int selected = alertDialog.getListView()
                        .getCheckedItemPosition();

                if (fileAdapter != null) {

                    if (selected == 0) {

                        // Ascending by name puts folders first, then orders names within each
                        // group.
                        fileAdapter.sortItems(new FileItemComparator(new CompositeFileComparator(
                                DirectoryFileComparator.DIRECTORY_COMPARATOR, NameFileComparator.NAME_COMPARATOR)), 0);
                    } else if (selected == 1) {

                        fileAdapter.sortItems(
                                new FileItemComparator(SizeFileComparator.SIZE_COMPARATOR), 1);

                    } else if (selected == 2) {

                        fileAdapter.sortItems(
                                new FileItemComparator(ExtensionFileComparator.EXTENSION_COMPARATOR), 2);


                    } else if (selected == 3) {

                        fileAdapter.sortItems(
                                new FileItemComparator(LastModifiedFileComparator.LASTMODIFIED_COMPARATOR), 3);


                    }
                }


                dialog.dismiss();
            }
        });


        // The item listener does nothing. The dialog's list keeps the checked row, which the
        // button handlers read.
        setSingleChoiceItems(options, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        // Cancelling closes the dialog without sorting.
        setCancelable(true);
        return create();
    }


}
