package org.apache.commons.io;

import java.io.File;

/**
 * The app's file item: a file plus its selection flag in a list. Two items are equal when they
 * hold the same file, so rows can be found and removed with freshly built items.
 */
public class a_2 {

    /** The file this item stands for. */
    public File a;

    /** Whether the item is selected in its list. */
    public boolean c;

    public a_2(File file, boolean selected) {
        this.a = file;
        this.c = selected;
    }

    /** @return the file's name */
    public String a() {
        return a.getName();
    }

    /** @return the file's absolute path */
    public String b() {
        return a.getAbsolutePath();
    }

    /** @return whether the file is a directory */
    public boolean c() {
        return a.isDirectory();
    }

    /** @return whether the file is a normal file */
    public boolean d() {
        return a.isFile();
    }

    /** @return the file's length in bytes */
    public long e() {
        return a.length();
    }

    /** @return whether the file can be read */
    public boolean f() {
        return a.canRead();
    }

    /** @return whether the file exists */
    public boolean g() {
        return a.exists();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof a_2))
            return false;
        a_2 other = (a_2) obj;
        return a == null ? other.a == null : a.equals(other.a);
    }

    @Override
    public int hashCode() {
        return a == null ? 0 : a.hashCode();
    }
}
