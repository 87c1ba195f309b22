/*
 * Orders SortEntry objects by timestamp, largest first, so loadAllSaves lists the newest saves
 * first.
 */
package com.dalsatro.jigsaroid.puzzle2.save;

import java.util.Comparator;

final class TimestampComparator implements Comparator {
    TimestampComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object o1, Object o2) {
        SortEntry ent1 = (SortEntry) o1;
        SortEntry ent2 = (SortEntry) o2;
        long ts1 = ent1.timestamp;
        long ts2 = ent2.timestamp;
        // The signs are reversed from ascending order. For example, ts1 = 100 and ts2 = 200
        // returns 1, which places ent1 after ent2.
        if (ts1 < ts2) {
            return 1;
        }
        return ts1 > ts2 ? -1 : 0;
    }
}
