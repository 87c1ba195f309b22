/*
 * Fills in SearchDialogBase for DeviantArt: title, hint labels, a category list from resources,
 * artist choices from DeviantAuthorHistory, and intents that open SearchGalleryActivity with
 * q_target 3. The category names and values arrays are loaded once in the constructor and paired
 * by index, so startSearchWithQuery can turn the shown category title into the value sent as
 * q_tag.
 */
package com.dalsatro.jigsaroid;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalsatro.jigsaroid.searchgallery.api.SearchHistoryEntry;
import com.dalsatro.jigsaroid.searchgallery.deviantart.DeviantAuthorHistory;
import com.dalsatro.jigsaroid.searchgallery.view.SearchGalleryActivity;

final class DeviantArtSearchDialog extends SearchDialogBase {
    private MainActivity activity;
    private String[] categoryNames;
    private String[] categoryValues;

    public DeviantArtSearchDialog(MainActivity activity, Context context) {
        super(activity, context);
        this.activity = activity;
        // The base class copies this into inputDialog.galleryType when it opens the category or
        // artist list; it is separate from the q_target of 3 sent to the gallery.
        searchTarget = 13;
        // The names and values arrays must have the same length and order, because a name's
        // position is used to index the values.
        categoryNames = activity.getResources().getStringArray(R.array.deviantart_category_list);
        categoryValues = activity.getResources().getStringArray(R.array.deviantart_category_values);
    }

    @Override
    final void initTitle() {
        setTitle(R.string.main_deviantart_button);
    }

    @Override
    final String[] loadTagChoices() {
        DeviantAuthorHistory authHistory = new DeviantAuthorHistory(activity.getApplicationContext());
        // Replaces the base class's entries list on each call, so it always reflects the stored
        // history at the time of the click.
        entries = authHistory.loadEntries();

        // One choice per history entry, in the order loadEntries returns; an empty history gives
        // an empty array.
        String[] tagChoices = new String[entries.size()];
        for (int i = 0; i < tagChoices.length; i++) {
            SearchHistoryEntry entry = (SearchHistoryEntry) entries.get(i);
            tagChoices[i] = entry.url;
        }
        return tagChoices;
    }

    @Override
    final void startSearchGallery() {
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), SearchGalleryActivity.class);
        // The feature flag opens the gallery without query, tag or author extras.
        intent.putExtra("q_target", 3);
        intent.putExtra("q_feature", true);

        activity.startActivity(intent);
    }

    @Override
    final void startSearchWithQuery() {
        String q = searchEdit.getText().toString();
        String categoryTitle = tagButton.getText().toString();

        // When no name matches, the button text itself is sent; if the title equals
        // categoryNames[2] ignoring case, categoryValues[2] is sent instead.
        String category = categoryTitle;

        // map the shown category title to its query value
        int index = 0;
        for (String title : categoryNames) {
            if (title.equalsIgnoreCase(categoryTitle)) {
                category = categoryValues[index];
                break;
            }
            index++;
        }

        String author = authorButton.getText().toString();

        // Nothing is launched when query, category and artist are all empty.
        if (q.length() > 0 || category.length() > 0 || author.length() > 0) {
            Intent intent = new Intent();
            intent.setClass(this.activity.getApplicationContext(), SearchGalleryActivity.class);
            intent.putExtra("q_target", 3);
            intent.putExtra("query", q);
            intent.putExtra("q_tag", category);
            intent.putExtra("q_author", author);

            this.activity.startActivity(intent);
        }
    }

    @Override
    final void initHints() {
        TextView tagText = findViewById(R.id.tagText);
        tagText.setText(R.string.q_category);

        TextView authorText = findViewById(R.id.authorText);
        authorText.setText(R.string.q_artist);

        featureButton.setText(R.string.deviantart_popular_button);
    }

    @Override
    protected final String[] getCategoryList() {
        return categoryNames;
    }

}
