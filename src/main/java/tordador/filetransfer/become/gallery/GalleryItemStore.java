/*
 * Process-wide singleton list of gallery items that callers fill through addItems, the image pager
 * copies, and GalleryActivity clears when it finishes.
 */
package tordador.filetransfer.become.gallery;

import java.util.ArrayList;

public class GalleryItemStore {

    private static GalleryItemStore instance = new GalleryItemStore();

    private ArrayList<GalleryItem> items = new ArrayList<>();

    private GalleryItemStore() {
    }

    public static GalleryItemStore getInstance() {
        return instance;
    }

    public ArrayList<GalleryItem> getItems() {
        return items;
    }

    public void addItems(ArrayList<GalleryItem> items) {
        this.items.addAll(items);
    }

    /**
     * Replacing the list after clearing it leaves any list handed out earlier by getItems empty
     * and detached from later additions.
     */
    public void clear() {
        items.clear();
        items = new ArrayList<>();
    }

}
