/*
 * Checks what a first launch of MainActivity shows: the startup notice dialog with its message
 * text, and every picture-source button visible behind it. No settings are written beforehand, so
 * the activity sees a fresh install.
 */
package com.dalsatro.jigsaroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalsatro.jigsaroid.stubs.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Test
    public void freshInstallShowsStartupNoticeAndSourceButtons() {
        StoreStandIn.register(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so a dialog posted during setup has been shown before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog() instanceof StartupDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageText);
        assertEquals(activity.getString(R.string.startup_dialog_message), message.getText().toString());
        // Covers all eight source buttons: gallery, camera, saved data, image search, the three
        // service searches and the browser.
        for (int id : new int[] {R.id.openLocalGalleryButton, R.id.cameraButton, R.id.loadDataButton,
                R.id.imageSearchButton, R.id.picasaSearchButton, R.id.flickrButton,
                R.id.deviantartButton, R.id.webbrowserButton}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
