package org.apache.commons.io.a;

import java.util.Comparator;

import org.apache.commons.io.a_2;

/**
 * Composite comparator of file items: the first comparator decides, the second breaks its ties.
 */
public class b implements Comparator<a_2> {

    private final Comparator<a_2> first;
    private final Comparator<a_2> second;

    public b(Comparator<a_2> first, Comparator<a_2> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int compare(a_2 item1, a_2 item2) {
        int result = first.compare(item1, item2);
        return result != 0 ? result : second.compare(item1, item2);
    }
}
