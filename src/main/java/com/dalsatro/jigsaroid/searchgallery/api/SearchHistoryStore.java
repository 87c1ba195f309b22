/*
 * Stores a short search history per subclass as one string in the "history" shared preferences,
 * under the key the subclass sets in init. Each row is two tab-separated columns ending in a
 * newline. addEntry skips duplicates by the first column and drops the oldest row once 20 or more
 * are held. loadEntries splits the string back into entries.
 */
package com.dalsatro.jigsaroid.searchgallery.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;

import java.util.ArrayList;

public abstract class SearchHistoryStore {
    protected String prefsKey;
    private Context context;

    public SearchHistoryStore(Context context) {
        this.context = context;
        init();
    }

    /**
     * Runs from this constructor, before subclass field initialisers, and must set prefsKey before
     * addEntry or loadEntries is used.
     */
    protected abstract void init();

    public final void addEntry(SearchResult entry) {
        // grab the history as one String
        SharedPreferences prefs =
                context.getSharedPreferences("history",Context.MODE_PRIVATE);
        String historyCsv = prefs.getString(prefsKey, "");
        // do not re-add if on the list already (matched by the first column)
        String[] tempHistory = historyCsv.split("\n");
        // Duplicates are found by the first column only, so an author already stored keeps its
        // original second column.
        for (String row : tempHistory) {
            String[] segment = row.split("\t");
            if (entry.author.equals(segment[0])) {
                return;
            }
        }
        // truncate to about 20 rows
        if (tempHistory.length >= 20) {
            // Split drops the trailing empty string after the last newline, so the length equals
            // the row count. At 20 rows, the first (oldest) row is cut and the new one appended,
            // which keeps the history at 20.
            int carriageReturnPos = historyCsv.indexOf("\n");
            historyCsv = historyCsv.substring(carriageReturnPos + 1);
        }
        // [author]\t[authorName]\n
        historyCsv = historyCsv + entry.author + "\t" + entry.authorName + "\n";
        // store
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefsKey, historyCsv);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    public final ArrayList<SearchHistoryEntry> loadEntries() {
        ArrayList<SearchHistoryEntry> entries = new ArrayList<SearchHistoryEntry>();
        // grab the history as one String
        SharedPreferences prefs =
                context.getSharedPreferences("history", Context.MODE_PRIVATE);
        String historyCsv = prefs.getString(prefsKey, "");
        if (historyCsv.length() == 0) return entries;
        // run through tabbed-deliminated entries
        String[] tempHistory = historyCsv.split("\n");
        for (String row : tempHistory) {
            String[] segment = row.split("\t");
            // skip rows without a second column
            SearchHistoryEntry entry = null;
            // The first column becomes query and the second becomes url, and rows with fewer than
            // two columns are skipped.
            if (segment.length > 1) {
                entry = new SearchHistoryEntry();
                entry.query = segment[0];
                entry.url = segment[1];
            }
            if (entry != null)
                entries.add(entry);
        }
        return entries;
    }
}
