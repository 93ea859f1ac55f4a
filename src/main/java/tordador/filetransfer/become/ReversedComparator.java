/*
 * Wraps a FileItem comparator and inverts its order by calling it with the arguments swapped.
 */
package tordador.filetransfer.become;

import java.util.Comparator;

public class ReversedComparator implements Comparator<FileItem> {

    private final Comparator<FileItem> innerComparator;

    @Override
    public int compare(FileItem file1, FileItem file2) {
        return compareFiles(file1, file2);
    }

    /**
     * Constructor
     *
     * @param comparator comparator whose order is reversed
     */
    public ReversedComparator(Comparator<FileItem> comparator) {
        this.innerComparator = comparator;
    }

    public int compareFiles(FileItem file1, FileItem file2) {
        // If the inner comparator ranks a before b, compare(a, b) returns inner.compare(b, a),
        // which ranks b first. Ties stay ties.
        return innerComparator.compare(file2, file1);
    }

}
