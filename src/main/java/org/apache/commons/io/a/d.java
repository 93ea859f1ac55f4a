package org.apache.commons.io.a;

import java.io.File;
import java.util.Comparator;

import org.apache.commons.io.a_2;
import org.apache.commons.io.comparator.ExtensionFileComparator;

/**
 * Orders file items by extension, handing the comparison on to commons-io's ExtensionFileComparator.
 */
public class d implements Comparator<a_2> {

    /** Extension, case-sensitive. */
    public static final Comparator<a_2> a = new d(ExtensionFileComparator.EXTENSION_COMPARATOR);

    private final Comparator<File> fileComparator;

    private d(Comparator<File> fileComparator) {
        this.fileComparator = fileComparator;
    }

    @Override
    public int compare(a_2 item1, a_2 item2) {
        return fileComparator.compare(item1.a, item2.a);
    }
}
