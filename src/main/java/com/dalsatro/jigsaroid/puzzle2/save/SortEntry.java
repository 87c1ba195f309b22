/*
 * Pairs a record's list position with its timestamp for sorting.
 */
package com.dalsatro.jigsaroid.puzzle2.save;

public final class SortEntry {
    public int index;
    public long timestamp;
}
