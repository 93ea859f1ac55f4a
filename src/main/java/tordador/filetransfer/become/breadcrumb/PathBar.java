/*
 * Turns a directory into a horizontally scrolling row of text views. showSegments splits the
 * absolute path and adds one clickable segment per level, each holding the full path up to itself,
 * with ">" separators between them. Both changeDirectory and a segment tap rebuild the row; only
 * the tap then calls the listener with the new current directory. After every rebuild the row
 * scrolls to its right end so the deepest folder stays visible.
 */
package tordador.filetransfer.become.breadcrumb;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Shows the current directory as a row of tappable segments ("/", then one per folder). Tapping
 * a segment makes it the current directory and tells the listener.
 */
public class PathBar extends HorizontalScrollView {

    /**
     * Told which directory a tapped segment stands for.
     */
    public interface OnDirectoryChangedListener {
        void onDirectoryChanged(File path);
    }

    private final LinearLayout segments;
    private File currentDirectory = new File("/");
    private OnDirectoryChangedListener listener;

    public PathBar(Context context) {
        this(context, null);
    }

    public PathBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        segments = new LinearLayout(context);
        segments.setOrientation(LinearLayout.HORIZONTAL);
        segments.setGravity(Gravity.CENTER_VERTICAL);
        addView(segments, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        showSegments();
    }

    public void setOnDirectoryChangedListener(OnDirectoryChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows path as the current directory without telling the listener.
     */
    public void changeDirectory(String path) {
        currentDirectory = new File(path);
        showSegments();
    }

    /**
     * The directory shown; "/" at the root.
     */
    public File getCurrentDirectory() {
        return currentDirectory;
    }

    private void showSegments() {
        segments.removeAllViews();
        // Splitting "/a/b" gives "", "a", "b"; the empty leading name is skipped below, which is
        // why the root segment is added on its own first.
        String[] names = currentDirectory.getAbsolutePath().split("/");
        String path = "/";
        addSegment("/", path);
        for (String name : names) {
            if (name.isEmpty()) {
                continue;
            }
            // Only the root path ends with "/", so the first folder becomes "/a" and later ones
            // "/a/b", never with a doubled slash.
            path = path.endsWith("/") ? path + name : path + "/" + name;
            addSeparator();
            addSegment(name, path);
        }
        // Posted to the message queue so the scroll runs after the rebuilt segments have been laid
        // out.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    private void addSegment(String name, final String path) {
        TextView segment = newTextView(name);
        segment.setClickable(true);
        segment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap goes through changeDirectory first, so the listener receives the already
                // rebuilt currentDirectory; tapping the last segment still rebuilds the row and
                // notifies.
                changeDirectory(path);
                if (listener != null) {
                    listener.onDirectoryChanged(currentDirectory);
                }
            }
        });
        segments.addView(segment);
    }

    private void addSeparator() {
        segments.addView(newTextView(">"));
    }

    private TextView newTextView(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 6dp converted to pixels for this screen's density, used on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
