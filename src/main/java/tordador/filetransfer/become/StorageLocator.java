/*
 * Lists the storage locations the app offers: emulated internal storage, a removable card found
 * under /storage, and the system root directory. getStorageEntries fills a cached list on its
 * first call, and later calls return that same list. getExternalStoragePath separately gives the
 * primary storage path with a trailing slash. Each StorageEntry carries a fixed id (1 internal, 2
 * removable, 3 root), a label and an absolute path.
 */
package tordador.filetransfer.become;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageLocator {

    /**
     * A cache shared by all calls on this instance, filled only while it is empty.
     */
    private final ArrayList<StorageEntry> storages = new ArrayList<StorageEntry>();

    StorageLocator() {

    }

    public String getExternalStoragePath() {

        String result = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        // A path such as "/storage/emulated/0" becomes "/storage/emulated/0/", so callers can
        // append names directly.
        if (!result.endsWith("/")) {

            result = result.concat("/");
        }

        return result;
    }


    /**
     * Find all available storages
     */
    private void addStorageEntries(Context context) {


        // Add internal storage
        File deviceStorage = Environment.getExternalStorageDirectory();
        if (deviceStorage != null) {

            // Internal memory is listed only when primary storage is emulated. Otherwise no id 1
            // entry is added.
            if (Environment.isExternalStorageEmulated(deviceStorage)) {

                final StorageEntry entry = new StorageEntry(
                        1,
                        "Internal Memory", deviceStorage.getAbsolutePath()
                );
                storages.add(entry);
            }
        }




        // Add external SDCARD
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Find SDCARD
            try {


                // The card lookup runs only on Android 7.0 and later, where
                // StorageManager.getStorageVolume(File) exists. Any failure here is printed and
                // the card is skipped.
                File externalStorage = findExternalStorageCard();


                if (externalStorage != null) {


                    String uuid = null;

                    String description = "External Memory";

                    // If the volume lookup throws, the label stays "External Memory" and uuid
                    // stays null, but the card is still added.
                    try {

                        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

                        StorageVolume ssv = sm.getStorageVolume(new File(externalStorage.getPath()));


                        description = ssv
                                .getDescription(context);

                        if (description == null || description.isEmpty()) {

                            description = "External Memory";
                        }


                        uuid = ssv.getUuid();

                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }


                    final StorageEntry entry = new StorageEntry(
                            2,
                            description, externalStorage.getAbsolutePath()
                    );

                    // The card entry is marked removable and keeps the volume UUID, which may be
                    // null.
                    entry.setRemovable(true);

                    entry.setUuid(uuid);


                    storages.add(entry);

                }


            } catch (Exception ex) {

                ex.printStackTrace();
            }


        }


        // Get root folder
        String rootPath = Environment.getRootDirectory().getAbsolutePath();

        // The root entry is always added, so after the first fill the list is never empty and is
        // not rebuilt.
        final StorageEntry rootEntry = new StorageEntry(
                3,
                "Root", rootPath
        );
        storages.add(rootEntry);


    }

    public List<StorageEntry> getStorageEntries(Context context) {

        // Filling happens only on an empty list, so a card inserted later will not appear in this
        // instance's list.
        if (storages != null && storages.size() == 0) {

            addStorageEntries(context);
        }

        return storages;
    }

    /**
     * Helper method to find real external memory card
     *
     * @return the first removable volume under /storage, or null if none
     */
    private File findExternalStorageCard() {
        // Finding external SDCARD
        File metaCard =
                new File("/storage");
        // Returns the first removable volume in listFiles order, or null when /storage is absent
        // or holds no removable volume.
        if (metaCard.exists()) {

            // loop over files
            for (File subfile : metaCard.listFiles()) {
                // a removable volume is taken as the SD card; a folder that is no volume, such as
                // "emulated" or "self", throws and is passed over
                try {
                    if (subfile.exists() && Environment.isExternalStorageRemovable(subfile)) {
                        return subfile;
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }

            }

        }
        return null;
    }

}
