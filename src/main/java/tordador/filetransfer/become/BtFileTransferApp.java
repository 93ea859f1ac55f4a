package tordador.filetransfer.become;

import android.app.Application;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.squareup.picasso.Picasso;

import tordador.filetransfer.become.applist.ActionHandler;

/**
 * The application: holds the one shared thumbnail loader, Picasso, app-icon loader and storage
 * locator, and keeps the chosen sort mode and the match-case preference.
 */
public class BtFileTransferApp extends Application implements SortModeStore {

    private static final String PREF_SORT_MODE = "sort_mode";
    private static final String PREF_MATCH_CASE = "match_case";

    private FileBrowserCallback fileBrowserCallback;
    private Picasso picasso;
    private ActionHandler iconLoader;
    private StorageLocator storageProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        // A quarter of the heap is split between the thumbnail and the app-icon caches.
        int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        fileBrowserCallback = new FileBrowserCallback(newBitmapCache(cacheKb));
        iconLoader = new ActionHandler(newBitmapCache(cacheKb), getPackageManager());
        picasso = new Picasso.Builder(this).build();
        storageProvider = new StorageLocator();
    }

    /** A bitmap cache whose size is counted in kilobytes. */
    private static LruCache<String, Bitmap> newBitmapCache(int maxKb) {
        return new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public FileBrowserCallback getFileBrowserCallback() {
        return fileBrowserCallback;
    }

    public Picasso getPicasso() {
        return picasso;
    }

    public ActionHandler getIconLoader() {
        return iconLoader;
    }

    public StorageLocator getStorageProvider() {
        return storageProvider;
    }

    /** @return the sort mode last chosen: 0 name, 1 size, 2 type, 3 date */
    public int getSortMode() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_SORT_MODE, 0);
    }

    @Override
    public void setSortMode(int sortMode) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(PREF_SORT_MODE, sortMode).apply();
    }

    /** @return whether searches match the case of the query (preference match_case) */
    public boolean isMatchCase() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_MATCH_CASE, false);
    }
}
