package tordador.filetransfer.become;

import java.util.Comparator;

import org.apache.commons.io.a_2;

public class ReversedComparator implements Comparator {

    private final Comparator<a_2> innerComparator;

    @Override
    public int compare(Object file1, Object file2) {
        // Raw Comparator: passing anything other than a_2 throws ClassCastException.
        return compareFiles((a_2) file1, (a_2) file2);
    }

    /**
     * Constructor
     *
     * @param comparator comparator whose order is reversed
     */
    public ReversedComparator(Comparator<a_2> comparator) {
        this.innerComparator = comparator;
    }

    public int compareFiles(a_2 file1, a_2 file2) {
        // The arguments are swapped, which reverses the inner order. Ties still return 0.
        return innerComparator.compare(file2, file1);
    }

}
