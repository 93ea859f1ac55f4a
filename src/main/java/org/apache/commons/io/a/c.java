package org.apache.commons.io.a;

import java.io.File;
import java.util.Comparator;

import org.apache.commons.io.a_2;
import org.apache.commons.io.comparator.DirectoryFileComparator;

/**
 * Orders file items by kind, handing the comparison on to commons-io's DirectoryFileComparator.
 */
public class c implements Comparator<a_2> {

    /** Directories before files. */
    public static final Comparator<a_2> a = new c(DirectoryFileComparator.DIRECTORY_COMPARATOR);
    /** Files before directories. */
    public static final Comparator<a_2> b = new c(DirectoryFileComparator.DIRECTORY_REVERSE);

    private final Comparator<File> fileComparator;

    private c(Comparator<File> fileComparator) {
        this.fileComparator = fileComparator;
    }

    @Override
    public int compare(a_2 item1, a_2 item2) {
        return fileComparator.compare(item1.a, item2.a);
    }
}
