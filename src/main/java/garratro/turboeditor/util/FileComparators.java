/*
 * Each getter builds a new, stateless Comparator over TurboFile, ready for sorting a listing.
 */
package garratro.turboeditor.util;

import java.util.Comparator;

import garratro.turboeditor.util.helpers.FileHelper;

/**
 * The orders a file list can take; all ascending, names compared without case.
 */
public class FileComparators {

    public static Comparator<TurboFile> getFileNameComparator() {
        return new Comparator<TurboFile>() {
            @Override
            public int compare(TurboFile a, TurboFile b) {
                // Case is ignored, so "b.txt" sorts before "C.txt".
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
    }

    public static Comparator<TurboFile> getModifiedDateComparator() {
        return new Comparator<TurboFile>() {
            @Override
            public int compare(TurboFile a, TurboFile b) {
                // Long.compare avoids the overflow that casting a difference of two times to int
                // could cause.
                return Long.compare(a.getTime(), b.getTime());
            }
        };
    }

    public static Comparator<TurboFile> getSizeComparator() {
        return new Comparator<TurboFile>() {
            @Override
            public int compare(TurboFile a, TurboFile b) {
                return Long.compare(a.getSize(), b.getSize());
            }
        };
    }

    /**
     * By extension, then by name among files of the same extension.
     */
    public static Comparator<TurboFile> getTypeComparator() {
        return new Comparator<TurboFile>() {
            @Override
            public int compare(TurboFile a, TurboFile b) {
                int byType = FileHelper.getExtension(a.getName())
                        .compareTo(FileHelper.getExtension(b.getName()));
                // Ties within an extension fall back to the name order; for example, "b.txt" and
                // "A.txt" give "A.txt" first.
                return byType != 0 ? byType : a.getName().compareToIgnoreCase(b.getName());
            }
        };
    }
}
