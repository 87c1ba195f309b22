/*
 * Robolectric test of the search gallery screen. It opens the screen with a query, checks that the
 * ad banner shows, opens the options menu with the menu key, clicks the puzzle settings entry and
 * expects PuzzleSettingsActivity to start. It then marks the app as paid in the shared AppInstance
 * and, after a pause and resume, expects the banner to be gone.
 */
package com.dalsatro.jigsaroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalsatro.jigsaroid.bill.PayState;
import com.dalsatro.jigsaroid.puzzle.view.PuzzleSettingsActivity;
import com.dalsatro.jigsaroid.searchgallery.view.SearchGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The search gallery's options menu and its banner. */
@RunWith(RobolectricTestRunner.class)
public class GalleryMenuTest {
    @Test
    public void menuKeyOffersPuzzleSettingsAndTheBannerHidesOncePurchased() {
        ShadowPausedAsyncTask.overrideExecutor(search -> { }); // the search itself is not needed here
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGalleryActivity.class)
                .putExtra("q_target", 4).putExtra("query", "landscape");
        ActivityController<SearchGalleryActivity> controller =
                Robolectric.buildActivity(SearchGalleryActivity.class, intent).setup();
        SearchGalleryActivity a = controller.get();
        View adLayout = a.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());

        View window = a.getWindow().getDecorView();
        // A down event and an up event are both sent, as a real key press delivers them.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Idling the main looper runs the posted work, so the menu's window exists before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
        ArrayList<View> found = new ArrayList<>();
        // The menu is taken as the window added last, so only the last view in the window
        // manager's list is searched.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        windows.get(windows.size() - 1).findViewsWithText(found,
                a.getString(R.string.menu_puzzle_setting), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(PuzzleSettingsActivity.class.getName(), started.getComponent().getClassName());

        AppInstance.getInstance().payState = PayState.PAYSTATE_DONE;
        // The banner is checked again only after pause and resume, because the test expects resume
        // to read the new pay state.
        controller.pause().resume();
        assertEquals(View.GONE, adLayout.getVisibility());
    }
}
