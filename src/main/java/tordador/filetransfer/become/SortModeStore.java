package tordador.filetransfer.become;

/**
 * Keeps the sort mode last chosen by the user (0 name, 1 size, 2 type, 3 date).
 */
public interface SortModeStore {

    void setSortMode(int sortMode);
}
