package org.apache.commons.io.a;

import java.io.File;
import java.util.Comparator;

import org.apache.commons.io.a_2;
import org.apache.commons.io.comparator.NameFileComparator;

/**
 * Orders file items by name, handing the comparison on to commons-io's NameFileComparator.
 */
public class f implements Comparator<a_2> {

    /** Name, case-sensitive. */
    public static final Comparator<a_2> a = new f(NameFileComparator.NAME_COMPARATOR);
    /** Name, case-sensitive, reversed. */
    public static final Comparator<a_2> b = new f(NameFileComparator.NAME_REVERSE);
    /** Name, ignoring case. */
    public static final Comparator<a_2> c = new f(NameFileComparator.NAME_INSENSITIVE_COMPARATOR);

    private final Comparator<File> fileComparator;

    private f(Comparator<File> fileComparator) {
        this.fileComparator = fileComparator;
    }

    @Override
    public int compare(a_2 item1, a_2 item2) {
        return fileComparator.compare(item1.a, item2.a);
    }
}
