package com.dalsatro.jigsaroid.puzzle2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.SelectOrientationActivity;
import com.dalsatro.jigsaroid.puzzle2.logic.NewPuzzleOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test support: opens the puzzle screen from an image file the way MainActivity.openImage does
 * (through SelectOrientationActivity) and plays it through the screen's own touch, key and menu
 * entry points. Board points are given in workspace units and turned into screen points.
 */
public final class PuzzlePlay {
    final ActivityController<? extends NewPuzzleActivity> controller;
    final NewPuzzleActivity activity;

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences.Editor prefs() {
        return app().getSharedPreferences("NewPuzzleSetting", 0).edit();
    }

    /** A real PNG of the given size in the app's files dir. */
    public static String image(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(app().getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Starts SelectOrientationActivity with MainActivity.openImage's extras. */
    static ActivityController<SelectOrientationActivity> chooseOrientation(String path) {
        Intent intent = new Intent(app(), SelectOrientationActivity.class);
        intent.putExtra("imagePath", path);
        intent.putExtra("imageOrientation", 0);
        intent.putExtra("toolbarPosition",
                app().getSharedPreferences("NewPuzzleSetting", 0).getInt("toolbarPosition", 1));
        return Robolectric.buildActivity(SelectOrientationActivity.class, intent).setup();
    }

    /** The app's start for a new puzzle: orientation screen, then the screen it starts. */
    public static PuzzlePlay start(String path) {
        return new PuzzlePlay(shadowOf(chooseOrientation(path).get()).getNextStartedActivity());
    }

    PuzzlePlay(Intent puzzleIntent) {
        // Undecodable files give null as on a device; AsyncTasks run at once, results on idle.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int raw : new int[] {R.raw.finish_1, R.raw.finish_2}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app().getPackageName() + "/" + raw), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        Class<? extends NewPuzzleActivity> screen =
                NewPuzzleActivityLandscape.class.getName().equals(puzzleIntent.getComponent().getClassName())
                        ? NewPuzzleActivityLandscape.class : NewPuzzleActivity.class;
        controller = Robolectric.buildActivity(screen, puzzleIntent).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the latest alert dialog and runs its posted click. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    public NewPuzzleOperator operator() {
        return activity.puzzleOperator;
    }

    public PieceStack tray() {
        return field(activity, "tray");
    }

    List<PieceSet> pieces() {
        return field(operator(), "pieceSets");
    }

    /** The piece set drawn on top, the first one a touch finds. */
    PieceSet top() {
        List<PieceSet> sets = pieces();
        return sets.get(sets.size() - 1);
    }

    /** Where a set is fixed: its pivot in the image, centred in the workspace. */
    public float[] home(PieceSet set) {
        NewPuzzleSetting s = activity.settings;
        return new float[] {set.pivotX + Math.round((s.workspaceWidth - activity.puzzleImage.getWidth()) / 2.0f),
                set.pivotY + Math.round((s.workspaceHeight - activity.puzzleImage.getHeight()) / 2.0f)};
    }

    /** Drops the held set as a release at (x, y) does, on the screen's own layers. */
    public void dropAt(float x, float y) {
        operator().dropSelected(x, y, tray(), activity.pieceLayer, activity.trayRenderer, activity.overlayLayer);
    }

    /** Lays every loose piece set unrotated on one spot, so tests start from a known board. */
    void pile(float x, float y) {
        for (PieceSet set : pieces()) {
            if (set.pieceCount != 1) {
                continue;
            }
            set.centerX = x;
            set.centerY = y;
            set.rotation = 0;
        }
    }

    boolean played(int raw) {
        return shadowOf(activity.soundPlayer.soundPool).wasResourcePlayed(raw);
    }

    void touch(int action, float x, float y) {
        float scale = field(activity, "displayScale");
        int[] at = new int[2];
        activity.surfaceView.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                at[0] + x * scale * activity.zoom + activity.moveX,
                at[1] + y * scale * activity.zoom + activity.moveY, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A two-finger event; points in screen pixels of the board view. */
    void touch2(int action, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        activity.surfaceView.getLocationInWindow(at);
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = at[0] + xy[i][0];
            points[i].y = at[1] + xy[i][1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    void key(int keyCode) {
        View decor = activity.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** Presses MENU and returns the shown items of the options panel by title. */
    Map<String, View> menu() {
        // Under Robolectric the window's icon panel shows its items again only after a refresh.
        activity.invalidateOptionsMenu();
        key(KeyEvent.KEYCODE_MENU);
        Map<String, View> items = new HashMap<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            collectMenuItems(windows.getRootView(name), items);
        }
        return items;
    }

    private static void collectMenuItems(View view, Map<String, View> items) {
        if (view instanceof TextView && view.getClass().getSimpleName().endsWith("MenuItemView")
                && view.isShown()) {
            items.put(((TextView) view).getText().toString(), view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectMenuItems(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }
}
