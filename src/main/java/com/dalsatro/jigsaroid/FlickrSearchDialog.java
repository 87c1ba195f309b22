/*
 * Supplies the Flickr-specific hooks of SearchDialogBase: title, hint texts, tag category list,
 * history choices and two ways of opening SearchGalleryActivity. The constructor sets searchTarget
 * to 10 for the base class. History choices come from AuthHistoryStore and are kept in the
 * inherited entries list, so each label lines up by index with its entry. Both launch methods send
 * q_target 2.
 */
package com.dalsatro.jigsaroid;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryEntry;
import com.dalsatro.jigsaroid.searchgallery.flickr.AuthHistoryStore;
import com.dalsatro.jigsaroid.searchgallery.view.SearchGalleryActivity;

final class FlickrSearchDialog extends SearchDialogBase {
	private MainActivity activity;

	public FlickrSearchDialog(MainActivity activity, Context context) {
		super(activity, context);
		this.activity = activity;

		this.searchTarget = 10;
	}

	@Override
    final void initTitle() {
        this.setTitle(R.string.main_flickr_button);
    }

	@Override
    final String[] loadTagChoices() {
        // Replaces entries on each call, so the labels built below match the list just loaded. An
        // empty store gives an empty array.
        this.entries = new AuthHistoryStore(this.activity.getApplicationContext()).loadEntries();

        int size = this.entries.size();
        String[] tagChoices = new String[size];
        for (int i = 0; i < size; i++) {
            SearchHistoryEntry entry = (SearchHistoryEntry) this.entries.get(i);
            // A two-line label, URL first and then the query in parentheses: url "a" and query "b"
            // give "a\n(b)".
            tagChoices[i] = String.format("%s\n(%s)", entry.url, entry.query);
        }

        return tagChoices;
    }

	@Override
    final void startSearchGallery() {
        Intent intent = new Intent();
        intent.setClass(this.activity.getApplicationContext(), SearchGalleryActivity.class);
        intent.putExtra("q_target", 2);
        intent.putExtra("q_feature", true);
        this.activity.startActivity(intent);
    }

	@Override
    final void startSearchWithQuery() {
        String query = this.searchEdit.getText().toString();

        String tag = this.tagButton.getText().toString();

        String author = this.authorButton.getText().toString();

        // Launches only if at least one of the three fields is non-empty. Empty strings are still
        // sent for the blank fields.
        if (query.length() > 0 || tag.length() > 0 || author.length() > 0) {
            Intent intent = new Intent();
            intent.setClass(this.activity.getApplicationContext(), SearchGalleryActivity.class);
            intent.putExtra("q_target", 2);
            intent.putExtra("query", query);
            intent.putExtra("q_tag", tag);
            intent.putExtra("q_author", author);
            this.activity.startActivity(intent);
        }
    }

	@Override
    final void initHints() {
        TextView authorText = this.findViewById(R.id.authorText);
        authorText.setText(R.string.q_owner);

        this.featureButton.setText(R.string.flickr_interest_button);
    }

	@Override
    final String[] getCategoryList() {
        return this.activity.getResources().getStringArray(R.array.flickr_tag_list);
    }
}
