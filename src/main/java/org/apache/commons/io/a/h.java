package org.apache.commons.io.a;

import java.io.File;
import java.util.Comparator;

import org.apache.commons.io.a_2;
import org.apache.commons.io.comparator.SizeFileComparator;

/**
 * Orders file items by size, handing the comparison on to commons-io's SizeFileComparator.
 */
public class h implements Comparator<a_2> {

    /** Smallest first. */
    public static final Comparator<a_2> a = new h(SizeFileComparator.SIZE_COMPARATOR);

    private final Comparator<File> fileComparator;

    private h(Comparator<File> fileComparator) {
        this.fileComparator = fileComparator;
    }

    @Override
    public int compare(a_2 item1, a_2 item2) {
        return fileComparator.compare(item1.a, item2.a);
    }
}
