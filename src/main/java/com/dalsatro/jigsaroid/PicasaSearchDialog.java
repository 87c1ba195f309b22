/*
 * Fills in SearchDialogBase for Picasa: title, a tag list from resources, author choices from
 * AuthHistoryStore, and gallery intents with q_target 1. initHints is empty, so the layout's own
 * labels stay.
 */
package com.dalsatro.jigsaroid;

import android.content.Context;
import android.content.Intent;

import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryEntry;
import com.dalsatro.jigsaroid.searchgallery.api.picasa.AuthHistoryStore;
import com.dalsatro.jigsaroid.searchgallery.view.SearchGalleryActivity;

final class PicasaSearchDialog extends SearchDialogBase {
    public PicasaSearchDialog(MainActivity activity, Context context) {
        super(activity, context);
        this.activity = activity;

        // The base class copies this into inputDialog.galleryType when it opens the tag or author
        // list.
        searchTarget = 6;
    }

    private MainActivity activity;

    @Override
    final void initTitle() {
        setTitle(R.string.main_picasa_button);
    }

    @Override
    final String[] loadTagChoices() {
        AuthHistoryStore authHistory = new AuthHistoryStore(activity.getApplicationContext());
        entries = authHistory.loadEntries();

        String[] tagChoices = new String[entries.size()];
        for (int i = 0; i < tagChoices.length; i++) {
            SearchHistoryEntry entry = (SearchHistoryEntry) entries.get(i);
            // Each choice shows the URL and then the query in parentheses, so url "abc" with query
            // "xyz" gives "abc (xyz)".
            tagChoices[i] = String.format("%s (%s)", entry.url, entry.query);
        }
        return tagChoices;
    }

    @Override
    final void startSearchGallery() {
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), SearchGalleryActivity.class);
        intent.putExtra("q_target", 1);
        intent.putExtra("q_feature", true);

        activity.startActivity(intent);
    }

    @Override
    final void startSearchWithQuery() {
        String q = searchEdit.getText().toString();
        String tag = tagButton.getText().toString();
        String author = authorButton.getText().toString();

        // The tag text is sent exactly as shown, with no name-to-value mapping.
        if (q.length() > 0 || tag.length() > 0 || author.length() > 0) {
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), SearchGalleryActivity.class);
            intent.putExtra("q_target", 1);
            intent.putExtra("query", q);
            intent.putExtra("q_tag", tag);
            intent.putExtra("q_author", author);

            activity.startActivity(intent);
        }
    }

    @Override
    final void initHints() {
    }

    @Override
    final String[] getCategoryList() {
        // The resource array is read again on each tag-button click.
        return activity.getResources().getStringArray(R.array.picasa_tag_list);
    }

}
