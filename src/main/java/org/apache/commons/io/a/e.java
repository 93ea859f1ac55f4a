package org.apache.commons.io.a;

import java.io.File;
import java.util.Comparator;

import org.apache.commons.io.a_2;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Orders file items by last-modified time, handing the comparison on to commons-io's LastModifiedFileComparator.
 */
public class e implements Comparator<a_2> {

    /** Oldest first. */
    public static final Comparator<a_2> a = new e(LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);

    private final Comparator<File> fileComparator;

    private e(Comparator<File> fileComparator) {
        this.fileComparator = fileComparator;
    }

    @Override
    public int compare(a_2 item1, a_2 item2) {
        return fileComparator.compare(item1.a, item2.a);
    }
}
