/*
 * Holds the fixed catalogue of shortcut tiles, each a title and a drawable id, which the list and
 * grid adapters show. An entry's index in SHORTCUTS is the position the fragments check and
 * report.
 */
package tordador.filetransfer.become;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShortcutObject implements Serializable {
    /**
     * Filled once by the static block in this order, from Files at index 0 through Apps at index
     * 6. The list is mutable and shared by every adapter that takes it.
     */
    public static final List<ShortcutObject> SHORTCUTS = new ArrayList<>();

    static {
        SHORTCUTS.add(new ShortcutObject("Files", R.drawable.directory_icon));
        SHORTCUTS.add(new ShortcutObject("Photos", R.drawable.pictures));
        SHORTCUTS.add(new ShortcutObject("Videos", R.drawable.video));
        SHORTCUTS.add(new ShortcutObject("Music", R.drawable.music));
        SHORTCUTS.add(new ShortcutObject("Documents", R.drawable.docu));
        SHORTCUTS.add(new ShortcutObject("Zip Files", R.drawable.zip));
        SHORTCUTS.add(new ShortcutObject("Apps", R.drawable.apps));
    }

    private String title;
    private int iconId;

    /**
     * Both flags start true, and nothing in this class changes them.
     */
    private boolean isVisible = true;
    private boolean isClickable = true;
    private int type;

    /**
     * The constructor is private, so the seven entries made in the static block are the only
     * instances.
     */
    private ShortcutObject(String title, int icon) {
        super();

        this.title = title;
        iconId = icon;
    }



    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconId;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public boolean isClickable() {
        return isClickable;
    }


    @Override
    public String toString() {
        return "ShortcutObject [title=" + title + ", iconId=" + iconId
                + ", isVisible=" + isVisible + ", isClickable=" + isClickable
                + ", type=" + type + "]";
    }
}
