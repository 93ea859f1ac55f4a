package tordador.filetransfer.become;

import java.io.Serializable;

/**
 * One storage the app can browse (internal memory, a removable card, root). Its description is
 * the label shown in the storage drop-down.
 */
public class StorageEntry implements Serializable {

    private final int id;
    private final String description;
    private final String path;
    private boolean removable;
    private String uuid;

    public StorageEntry(int id, String description, String path) {
        this.id = id;
        this.description = description;
        this.path = path;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPath() {
        return path;
    }

    public boolean isRemovable() {
        return removable;
    }

    /**
     * @return the volume's uuid, which is the card's folder name under /storage (null if unknown)
     */
    public String getVolumeName() {
        return uuid;
    }

    @Override
    public String toString() {
        return description;
    }
}
