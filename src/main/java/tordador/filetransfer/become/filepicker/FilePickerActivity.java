/*
 * Builds its whole screen in code: a path label, a list of folder names filling the remaining
 * height, and a Select button. showDirectory is the only method that changes currentDirectory. It
 * refreshes the label and refills the adapter, and both the list's tap handler and the Select
 * handler act on the directory it last set. Browsing starts at the external storage root, and the
 * optional title extra only changes the window title.
 */
package tordador.filetransfer.become.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A directory chooser. It starts in external storage and lists the folders of the current
 * directory ("..", when there is a parent, goes up); a tap opens a folder. "Select" finishes with
 * RESULT_OK, the chosen directory as a file URI in the data, and the caller's
 * nononsense.intent.FILE_PATH extra echoed back.
 */
public class FilePickerActivity extends AppCompatActivity {

    /**
     * The title key is only read from the caller's intent, while the file path extra is copied
     * unchanged into the result.
     */
    private static final String EXTRA_TITLE = "nononsense.intent.DIALOG_TITLE";
    private static final String EXTRA_FILE_PATH = "nononsense.intent.FILE_PATH";
    private static final String PARENT = "..";

    private File currentDirectory;
    private TextView pathView;
    private ArrayAdapter<String> folderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 8dp in pixels; for example, a density of 2.0 gives 16 px of padding.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        pathView = new TextView(this);
        pathView.setPadding(padding, padding, padding, padding);
        layout.addView(pathView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(this);
        // A height of 0 with weight 1 lets the list take all the height the label and button
        // leave.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button selectButton = new Button(this);
        selectButton.setText("Select");
        layout.addView(selectButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        folderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = folderAdapter.getItem(position);
                // ".." is only added when a parent exists, so getParentFile() is non-null on this
                // path.
                if (PARENT.equals(name)) {
                    showDirectory(currentDirectory.getParentFile());
                } else {
                    showDirectory(new File(currentDirectory, name));
                }
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The result carries the directory being shown, not a tapped row, so the user must
                // open a folder before pressing Select to choose it.
                result.setData(Uri.fromFile(currentDirectory));
                result.putExtra(EXTRA_FILE_PATH, getIntent().getStringExtra(EXTRA_FILE_PATH));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });

        showDirectory(Environment.getExternalStorageDirectory());
    }

    /**
     * Lists the folders of directory, sorted by name ignoring case.
     */
    private void showDirectory(File directory) {
        currentDirectory = directory;
        pathView.setText(directory.getAbsolutePath());
        List<String> names = new ArrayList<>();
        // listFiles returns null when the directory can't be read or isn't a directory, which
        // leaves the list empty apart from "..".
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        // Sorting happens before ".." is added, so the parent row always stays first whatever the
        // folder names are.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        folderAdapter.clear();
        if (directory.getParentFile() != null) {
            folderAdapter.add(PARENT);
        }
        folderAdapter.addAll(names);
        folderAdapter.notifyDataSetChanged();
    }
}
