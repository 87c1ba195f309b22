/*
 * Runs an interactive jigsaw board. It sets the piece size and board frame from an image and
 * stored preferences, or restores a game from a save record, a temp file or the instance state. It
 * then hands the pieces to NewPuzzleOperator and draws them through three bitmap layers on
 * PuzzleSurfaceView. Touches flow from onTouch into onTouchDown, onTouchMove, onPieceDrag and
 * onTouchUp, which convert screen points by zoom, pan and displayScale and drive the operator, the
 * piece tray, the thumbnail and the CornerButtons selector. Toolbar buttons, the slide menu, the
 * options menu and the back key share the same tray and display-cycling helpers. onResume builds
 * everything under a shared lock and onPause frees it under that lock, so every resume rebuilds
 * the board according to loadMode.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsatro.common.ImageUtils;
import com.dalsatro.common.RectRounder;
import com.dalsatro.common.RoundMode;
import com.dalsatro.common.ToastUtils;
import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.HelpDialog;
import com.dalsatro.jigsaroid.PurchaseUtil;
import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.TempSaveService;
import com.dalsatro.jigsaroid.puzzle.view.MenuPanel;
import com.dalsatro.jigsaroid.puzzle.view.PuzzleSettingsActivity;
import com.dalsatro.jigsaroid.puzzle.view.PuzzleSettingsActivityLandscape;
import com.dalsatro.jigsaroid.puzzle.view.TintedButton;
import com.dalsatro.jigsaroid.puzzle.view.ViewCallback;
import com.dalsatro.jigsaroid.puzzle2.logic.NewPuzzleOperator;
import com.dalsatro.jigsaroid.puzzle2.logic.PieceCallback;
import com.dalsatro.jigsaroid.puzzle2.save.SaveRecord;
import com.dalsatro.jigsaroid.puzzle2.save.SaveStore;
import com.google.android.gms.plus.PlusOneButton;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class NewPuzzleActivity extends Activity implements View.OnClickListener, View.OnTouchListener, ViewCallback, OnPieceTouchListener, PieceCallback {

	private static final Boolean threeFingerGestureEnabled = false;


	private ViewGroup toolbarLayout;
	private ViewGroup stateTextLayout;
	PuzzleSurfaceView surfaceView;
	private TextView stateText;
	/**
	 * Screen area of the moving item as last drawn. updateDirtyRect unions it with the new area so
	 * the old position is redrawn too, and applyDoubleTapAction discards it.
	 */
	private Rect dirtyRect;
	/**
	 * Set to 0 and 1 in onCreate and never changed; the pinch code reads the first two pointers of
	 * each event through them.
	 */
	private int primaryPointerIndex;
	private int secondaryPointerIndex;


	private PuzzleMakeTask loadTask;
	/**
	 * Chooses how onResume gets settings and image: 0 builds a new puzzle from preferences, 2
	 * reads a save record and 3 reads the temp file. Any other value reuses settings already in
	 * memory or in AppInstance: 1 after instance restore, 4 after onPause.
	 */
	private int loadMode;
	/**
	 * -1, the intent default, means the game has no save record. Values above -1 select the record
	 * used for the image, for deletion and for choosing the resave dialog.
	 */
	long saveDataId;
	
	/**
	 * Resource percentages. onResume divides the one that matches the piece shape by 100 to get
	 * the margin ratio of each piece.
	 */
	private float pieceBlankPar;
	private float pieceBlankPar2;
	private int baseImageAlpha;
	private int pieceTouchMargin;
	private int pieceFixMargin;
	/**
	 * Milliseconds a touch may last, and the largest gap between two taps, for it to count as a
	 * tap. tapDistance is the movement in pixels allowed on each axis.
	 */
	private long tapThreshold;
	private int tapDistance;
	/**
	 * True from a down on the menu handle until the next up or cancel; while it is set,
	 * dispatchTouchEvent drags the panel.
	 */
	private boolean menuHandleTouched;
	private MenuPanel slideMenu;

	int imageOrientation;
	int windowOrientation;
	private String imagePath;
	Bitmap puzzleImage;
	Bitmap originalImage;

	NewPuzzleOperator puzzleOperator;
	NewPuzzleSetting settings;
	NewPuzzleSettingEx settingsEx;
	BitmapLayer pieceLayer;
	MultiBitmapLayer trayRenderer;
	BitmapLayer overlayLayer;
	/**
	 * Monitor shared by onResume, onPause and the grid arrangement in onPieceTouch;
	 * onRestoreInstanceState replaces it with a new object.
	 */
	Object lock;
	/**
	 * Cleared at every onResume and set only through markReady. Both touch paths in onTouch ignore
	 * events until it is true.
	 */
	boolean ready;
	/**
	 * Set when dispatchPieceTap first sees the puzzle complete, so the completion steps run once
	 * per activity instance.
	 */
	boolean finished;
	private AdManager adController;

	private TintedButton puttrayButton;
	private TintedButton takeoutButton;
	private TintedButton helpButton;
	private TintedButton backgroundButton;
	private TintedButton thumbnailButton;
	private TintedButton strokeButton;
	private TintedButton soundButton;
	private TintedButton trayOpenButton;
	private TintedButton traySwitchButton;
	private TintedButton traySlideButton;
	private TintedButton trayCloseButton;
	private Rect windowRect;
	private Rect menuHandleRect;

	/**
	 * Preference colors reloaded in every onResume, with gray and white as defaults. The
	 * background and stroke cycles use them for their custom-color states.
	 */
	private int backgroundColor;
	private int freePieceColor;
	/**
	 * strokeState and backgroundIndex each hold a value taken from strokeStates or
	 * backgroundStates, not a position. onCreate starts both at the first entry.
	 */
	private int strokeState;
	private int backgroundIndex;
	/**
	 * Values from resource arrays, each with 0.0 appended as a last extra entry, filled in
	 * onCreate. The cycle helpers step through them and wrap around.
	 */
	private float[] soundVolumes;
	private float[] thumbnailScales;
	// Bit flags: 0x1 custom color, 0x2 white (otherwise black), 0x10 hide stripe, 0x100 hide base image
	private static final int[] backgroundStates = new int[] {
		0x221,
		0x211,
		0x111,
		0x222,
		0x212,
		0x112,
		0x224,
		0x214,
		0x114
	};
	// Bit flags: 0x1 free piece color, 0x2 white (otherwise black), 0x10 hide piece shadow
	private static final int[] strokeStates = new int[] {
		0x21,
		0x11,
		0x22,
		0x12,
		0x24,
		0x14
	};

	NewImageThumbnail thumbnail;
	/**
	 * Its locked state decides which toolbar buttons, menu items and back-key actions are offered.
	 */
	private PieceStack tray;
	private CornerButtons pieceSelector;

	boolean longPressArmed;
	/**
	 * Cleared on touch down, set when a third pointer arrives or the gesture ends. Pinch zoom and
	 * pan only run while it is false.
	 */
	private boolean moved;
	boolean threeFingerMoved;
	private int touchDownX;
	private int touchDownY;

	/**
	 * Board-to-screen transform: screen = board * displayScale * zoom + move. Pinching keeps zoom
	 * between 1.0 and 1.6 and keeps move inside the window limits; onResume resets all three when
	 * zoom or multi-touch is off.
	 */
	float zoom;
	float moveX;
	float moveY;
	/**
	 * Sums of zoom change and of midpoint travel since the second pointer went down. Zoom starts
	 * only once the first passes 0.1 and pan once the second passes 16 px.
	 */
	private float zoomAccumulator;
	private float panAccumulator;
	boolean lockZoom;

	/**
	 * Position 0 shows the slide menu instead of the toolbar and 3 hides both. Positions 1 and 2
	 * show the toolbar and shrink the workspace by its width; in landscape, 2 picks the left-hand
	 * layout.
	 */
	int toolbarPosition;
	/**
	 * adController is created in onCreate only when no purchase is found, so the purchase check
	 * must come first. Nothing is shown until the ad has loaded.
	 */
	final void showAdIfReady() {
		if (!PurchaseUtil.isPurchased()) {
			if (adController.isLoaded()) {
				adController.showAd();
			}
		}
	}

	SoundPlayer soundPlayer;
	/**
	 * Fit scale from calcFitScale. Board units times displayScale give surface pixels before zoom
	 * and pan are applied.
	 */
	private float displayScale;
	private PointF touchStart;
	private Handler handler;
	private long lastTapTime;
	/**
	 * Set by drawOriginal so that the next touch up shows the piece count and resets the tap
	 * counters instead of counting a tap. It is cleared at every up and every resume.
	 */
	private boolean drawPending;
	/**
	 * Set when any pointer lifts. It blocks second-pointer setup and pinch handling until the next
	 * down clears it.
	 */
	private boolean pointerUp;

	/**
	 * Decodes the source image stored with a save record. Error 101 means no stored bytes and 103
	 * means the bytes did not decode; both reach showLoadError through onResume.
	 */
	private Bitmap loadSavedBitmap(final long id) throws PuzzleException {
		Bitmap bitmap;
		SaveStore saveStore = new SaveStore(this);
		byte[] data = saveStore.loadSrcImage(id);
		if (data == null) {
			throw new PuzzleException(101);
		}
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			throw new PuzzleException(103);
		}
		return bitmap;
	}

	/**
	 * Inverts the zoom and pan applied to the surface. With zoom 1.5 and moveX -120, a touch at x
	 * 300 maps to (300 + 120) / 1.5 = 280.
	 */
	private PointF toBoardPoint(float rawX, float rawY) {
		return new PointF((rawX - moveX) / zoom, (rawY - moveY) / zoom);
	}

	/**
	 * Each requested side is capped by the window: size 1024 in a 720x1280 window asks
	 * decodeScaled for 720x1024. If decoding yields nothing, error 104 is thrown.
	 */
	private Bitmap createThumbnailBitmap(final int size) throws PuzzleException {
		Bitmap bitmap;
		int w = windowRect.width();
		int h = windowRect.height();
		w = size > w ? w : size;
		h = size > h ? h : size;
		bitmap = ImageUtils.decodeScaled(w, h, settings.filePath, settings.orientation);
		if (bitmap == null){
			throw new PuzzleException(104);
		}
		return bitmap;
	}

	/**
	 * Largest scale at which the whole image fits the window. A 1440x1920 image in a 720x1280
	 * window gives min(0.5, 0.667) = 0.5. puzzleImage and windowRect must already be set.
	 */
	private float calcFitScale() {
		int bitmapWidth = puzzleImage.getWidth();
		int bitmapHeight = puzzleImage.getHeight();
		float scaleWidth = (float)windowRect.width() / (float)bitmapWidth;
		float scaleHeight = (float)windowRect.height() / (float)bitmapHeight;
		return scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
	}

	/**
	 * Reads the serialized game fields in a fixed order that must match the order in which they
	 * were written. A record without save data returns false, which onResume reports as error 102.
	 */
	private boolean restoreFromSaveData(SaveRecord record) {
		if (record.saveData == null) {
			return false;
		}
		ObjectInputStream inputStream = null;
		ByteArrayInputStream byteStream = null;
		try {
			byteStream = new ByteArrayInputStream(record.saveData);
			inputStream = new ObjectInputStream(byteStream);
			puzzleOperator = (NewPuzzleOperator)inputStream.readObject();
			imageOrientation = inputStream.readInt();
			windowOrientation = inputStream.readInt();
			thumbnail = (NewImageThumbnail)inputStream.readObject();
			zoom = inputStream.readFloat();
			moveX = inputStream.readFloat();
			moveY = inputStream.readFloat();
			lockZoom = inputStream.readBoolean();
			settings = (NewPuzzleSetting)inputStream.readObject();
			settingsEx = (NewPuzzleSettingEx)inputStream.readObject();
			return true;
		} catch (EOFException e) {
			// Data without the extended settings: fall back to defaults
			if (settings == null) {
				// If the stream ends before settings is available, the core data is incomplete and
				// the caller reports it as broken data.
				return false;
			}
			settingsEx = new NewPuzzleSettingEx();
			settingsEx.pieceShape = 0;
			settingsEx.enableSoundEffect = false;
			settingsEx.soundEffectVolume = 0.5f;
			settingsEx.trayCount = 1;
			settingsEx.enableGroupButton = false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed whichever branch returned, and errors while closing are
			// ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (byteStream != null) {
				try {
					byteStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Maps PuzzleException codes to messages; codes not listed keep the generic make-failure text.
	 * The dialog cannot be cancelled, so its single button, which exits through the listener, is
	 * the only way out.
	 */
	private void showLoadError(int errorCode) {
		int message = R.string.fail_to_make_puzzle;
		switch (errorCode) {
		case 101:
			message = R.string.fail_to_load_puzzle_dberror;
			break;
		case 102:
			message = R.string.fail_to_load_puzzle_brokendata;
			break;
		case 103:
		case 104:
			message = R.string.fail_to_load_puzzle_brokenimage;
			break;
		case 105:
			message = R.string.fail_invalid_aspect;
			break;
		case 106:
			message = R.string.out_of_memory;
			break;
		case 107:
			message = R.string.fail_to_load_tempsave_puzzle;
			break;
		}
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.dialog_title_error)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_positive_button, new ExitClickListener(this))
		.create().show();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
        final int xPos = (int)ev.getRawX();
        final int yPos = (int)ev.getRawY();
        // Runs before the views see the touch, to drag the slide menu from its handle. The event
        // always continues to the views afterwards. Nothing happens here before the puzzle is built
        // or once it is complete.
        if (slideMenu != null && puzzleOperator != null && puzzleOperator.isComplete() == false) {
            switch (action) { 
                case MotionEvent.ACTION_DOWN:
                    if (slideMenu.isClosed()) {
                    	if (menuHandleRect.contains(xPos, yPos)) {
                    		menuHandleTouched = true;
                    		slideMenu.showPanel(yPos, tray.isLocked() == false);
                    	}
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (menuHandleTouched) {
                    	slideMenu.movePanel(yPos);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (menuHandleTouched) {
                    	// Releasing below half the panel height opens it fully; releasing above
                    	// slides it away. The flag is cleared on every up or cancel, whether or
                    	// not the handle was touched.
                    	if (yPos > slideMenu.getHalfHeight()) {
                    		slideMenu.openPanel();
                    	} else {
                    		slideMenu.hidePanel();
                    	}
                    }
                    menuHandleTouched = false;
                    break;
            }
        }
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * After completion only toolbar positions 1 and 2 have a visible toolbar to hide. Before that,
	 * a locked tray shows the board tools and the open and put-in-tray buttons. An unlocked tray
	 * shows its close, slide and take-out buttons instead.
	 */
	private void updateToolbarVisibility() {
		if (finished){
			if (toolbarPosition == 2 || toolbarPosition == 1) {
				toolbarLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			if (tray.isLocked()) {
				backgroundButton.setVisibility(View.VISIBLE);
				thumbnailButton.setVisibility(View.VISIBLE);
				strokeButton.setVisibility(View.VISIBLE);
				soundButton.setVisibility(View.VISIBLE);
				trayOpenButton.setVisibility(View.VISIBLE);
				trayCloseButton.setVisibility(View.GONE);
				traySwitchButton.setVisibility(View.GONE);
				traySlideButton.setVisibility(View.GONE);
				puttrayButton.setVisibility(View.VISIBLE);
				takeoutButton.setVisibility(View.GONE);
			} else {
				backgroundButton.setVisibility(View.GONE);
				thumbnailButton.setVisibility(View.GONE);
				strokeButton.setVisibility(View.GONE);
				soundButton.setVisibility(View.GONE);
				trayOpenButton.setVisibility(View.GONE);
				trayCloseButton.setVisibility(View.VISIBLE);
				traySlideButton.setVisibility(View.VISIBLE);
				// The switch button is shown only when getTrayCount() is above 1.
				if (tray.getTrayCount() > 1) {
					traySwitchButton.setVisibility(View.VISIBLE);
				}
				puttrayButton.setVisibility(View.GONE);
				takeoutButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Quick taps in a row made with no selection. onTouch runs applyDoubleTapAction and resets it
	 * to 0 when it reaches 2.
	 */
	private int tapSequence;
	/**
	 * Counts slow taps on a selection while rotation is on. While it is positive, the next tap may
	 * last twice tapThreshold.
	 */
	private int tapCount;


	/**
	 * Midpoint and spacing of the two pointers at the previous pinch step, used as deltas for the
	 * next step.
	 */
	private float midX;
	private float midY;
	private float multiTouchDistance;

	private long touchDownTime;

	/**
	 * True when the selector consumed the down press; onTouch then reports that down event as
	 * unconsumed.
	 */
	private boolean touchHandled;

	/**
	 * Labels for tray index 0 and 1 in the put-tray toast; the index used must stay below 2.
	 */
	private static final String[] trayNames = new String[] {"A", "B"};


	final void saveGame() {
		new SaveTask(this).execute();
	}


	/**
	 * rawX and rawY are view pixels and pointX and pointY are board points; both are divided by
	 * displayScale. The view pixels are used for thumbnail, selector and tray hit tests and the
	 * board points for pieces. The order matters: the thumbnail claims the press first, then an
	 * active group drag is settled against the selector, then a piece is picked. Only when nothing
	 * is picked can a grouping rectangle or a tray edge start.
	 */
	private void onTouchDown(final float rawX, final float rawY, final float pointX, final float pointY) {

		moved = false;
		touchStart.x = rawX;
		touchStart.y = rawY;
		touchDownTime = System.currentTimeMillis();
		float surfaceX = rawX / displayScale;
		float surfaceY = rawY / displayScale;
		// A press on the thumbnail ends any group drag in progress and resets the selector before
		// the thumbnail takes the touch.
		if (thumbnail.visible) {
			if (thumbnail.hitTest(surfaceX, surfaceY)) {
				thumbnail.selected = true;
				if (puzzleOperator.isDragging()) {
					puzzleOperator.highlightSelection(tray);
					pieceSelector.reset();
				}
			}
		}

		touchHandled = false;
		if (!thumbnail.selected && !puzzleOperator.isComplete()) {
			float workX = pointX / displayScale;
			float workY = pointY / displayScale;

			pieceSelector.reset();

			puzzleOperator.autoPlaceSelected(workX, workY, tray);

			if (puzzleOperator.isDragging()) {
				surfaceX = rawX / displayScale;
				surfaceY = rawY / displayScale;
				// During a group drag, a press on a selector button is consumed and ends the down
				// here. A press inside the selector box re-anchors the drag, and a press outside
				// falls back to a highlighted selection.
				touchHandled = pieceSelector.pressAt(surfaceX, surfaceY);
				if (touchHandled) {
					return;
				} else if (pieceSelector.containsPoint(surfaceX, surfaceY)) {
					puzzleOperator.setDragOffset(pieceSelector, tray, workX, workY);
				} else {
					puzzleOperator.highlightSelection(tray);
				}
			}

			if (!puzzleOperator.isDragging()) {
				puzzleOperator.pickPieceAt(workX, workY, tray);
			}

			// With grouping enabled and nothing picked, the press starts a selection rectangle.
			// Its tray button is highlighted when the press is outside the tray.
			if (!puzzleOperator.hasSelection() && !puzzleOperator.isDragging() && settings.isEnablePieceGrouping) {
				pieceSelector.begin((int)(rawX / displayScale), (int)(rawY / displayScale));
				pieceSelector.trayButton.highlighted = !tray.containsPoint(workX, workY);
			}
		}

		// A press on a tray, with nothing else claiming the touch, selects that tray. It also
		// shows that tray's frame, drops a rectangle being drawn and releases a locked tray.
		if (settings.isEnableTrayEdgeOpen) {
			if (!puzzleOperator.hasSelection() && !puzzleOperator.isDragging() && !thumbnail.selected && !finished && !touchHandled) {
				float fx = pointX / displayScale;
				float fy = pointY / displayScale;
				if (tray.selectAt((int)fx, (int)fy)) {
					int trayId = tray.getCurrentIndex();
					trayRenderer.setFrameIndex(trayId);
					if (pieceSelector.isDragging()) {
						pieceSelector.reset();
					}
					if (tray.isLocked()){
						tray.release();
					}
				}

			}
		}
	}

	/**
	 * Moves the thumbnail only while it holds the touch, within the workspace size passed along.
	 */
	private void dragThumbnail(float rawX, float rawY) {
		if (thumbnail != null && settings != null && thumbnail.selected) {
			float surfaceX = rawX / displayScale;
			float surfaceY = rawY / displayScale;
			thumbnail.dragTo(surfaceX, surfaceY, settings.workspaceWidth, settings.workspaceHeight);
		}
	}

	/**
	 * Called at every up and when a second finger lands, it finishes the current action. A
	 * grouping rectangle becomes a group drag, otherwise a group drag is placed, otherwise the
	 * selected piece is dropped, and that drop may complete the puzzle.
	 */
	private void dispatchPieceTap(float surfaceX, float surfaceY) {
		float surfaceXAbsolute = surfaceX / displayScale;
		float surfaceYAbsolute = surfaceY / displayScale;
		if (pieceSelector.isDragging()) {
			puzzleOperator.startPieceDrag(surfaceXAbsolute, surfaceYAbsolute, pieceSelector, tray);
			if (puzzleOperator.isDragging()) {
				pieceSelector.select();
			} else {
				pieceSelector.reset();
			}
		} else if (puzzleOperator.isDragging()) {
			puzzleOperator.dragSelection(surfaceXAbsolute, surfaceYAbsolute, tray);
			soundPlayer.playGroupDrop();
		} else {
			puzzleOperator.dropSelected(surfaceXAbsolute, surfaceYAbsolute, tray, pieceLayer, trayRenderer, overlayLayer);
			// Because finished is set here, this runs once. It closes the tray, hides the
			// thumbnail, clears the temp save and plays the finish sound at the current volume. It
			// then inflates the finish panel into finishPanelLayout.
			if (!finished && puzzleOperator.isComplete()) {
				if (tray.isLocked() == false) {
					closeTray(false);
				}

				thumbnail.visible = false;
				finished = true;

				AppInstance.clearTempSaveState();
				if (soundPlayer.finishSound != null) {
					soundPlayer.finishSound.setVolume(soundPlayer.volume, soundPlayer.volume);
					soundPlayer.finishSound.start();
				}

				updateToolbarVisibility();

				View finishLayout = LayoutInflater.from(this).inflate(R.layout.puzzle_finish_dialog, null);
				final ViewGroup goalPanelLayout = findViewById(R.id.finishPanelLayout);
                Button okButton = finishLayout.findViewById(R.id.okButton);
                okButton.setOnClickListener(new HideViewListener(this, goalPanelLayout));
				// A stored preference can hide the share and rate buttons on the finish panel;
				// they are shown by default.
				SharedPreferences sharedPref = this.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE);
				boolean showSnsButtonWhenFinish = sharedPref.getBoolean("showSnsButtonWhenFinish", true);
                if (!showSnsButtonWhenFinish) {
                	View snsButtonLayout = finishLayout.findViewById(R.id.snsButtonLayout);
                	snsButtonLayout.setVisibility(View.GONE);
                } else {
                	PlusOneButton plusOneButton = finishLayout.findViewById(R.id.plus_one_button);
                	plusOneButton.a("http://play.google.com/store/apps/details?id=com.dalsatro.jigsaroid");
                    Button tweetButton = finishLayout.findViewById(R.id.tweetButton);
                    tweetButton.setOnClickListener(new TweetClickListener(this));
                    Button rateButton = finishLayout.findViewById(R.id.rateAppButton);
                    rateButton.setOnClickListener(new MarketClickListener(this));
                }
				goalPanelLayout.addView(finishLayout);
				goalPanelLayout.invalidate();
			}
		}
	}

	/**
	 * Each move places the overlay layer at the pointer plus the offset the operator recorded when
	 * the drag began, so the grabbed point stays under the finger. A selection takes priority over
	 * a group drag, and a group drag over rectangle selection.
	 */
	private void onPieceDrag(float rawX, float rawY,float surfaceX, float surfaceY) {
		surfaceX = surfaceX / displayScale;
		surfaceY = surfaceY / displayScale;
		if (puzzleOperator.hasSelection()) {
			overlayLayer.setOffset((int)(puzzleOperator.getCenterOffsetX() + surfaceX), (int)(puzzleOperator.getCenterOffsetY() + surfaceY));
			puzzleOperator.moveSelection(surfaceX, surfaceY);
		} else if (puzzleOperator.isDragging()) {
			overlayLayer.setOffset((int)(puzzleOperator.getDragOffsetX() + surfaceX), (int)(puzzleOperator.getDragOffsetY() + surfaceY));
			puzzleOperator.moveWithAnchor(surfaceX, surfaceY);
		} else if (pieceSelector.isDragging()) {
			pieceSelector.drag((int)(rawX / displayScale), (int)(rawY / displayScale), tray);
		}

	}

	/**
	 * Works out the screen area of whatever is moving and asks the surface to redraw its union
	 * with the previous area, so the item is erased where it was. Thumbnail and selector
	 * rectangles need only displayScale. Piece rectangles are in board units and also need zoom
	 * and move. Each edge moves outward by 2 px after rounding: with displayScale 0.5, zoom 1 and
	 * moveX 0, a left edge of 101 becomes ceil(50.5) - 2 = 49.
	 */
	private void updateDirtyRect(int action) {
		Rect fullRect = null;
		Rect itemRect = null;
		if (thumbnail.selected) {
			itemRect = thumbnail.getBounds();
			itemRect.left = (int)FloatMath.ceil(itemRect.left * displayScale) - 2;
			itemRect.top = (int)FloatMath.ceil(itemRect.top * displayScale) - 2;
			itemRect.right = (int)FloatMath.floor(itemRect.right * displayScale) + 2;
			itemRect.bottom = (int)FloatMath.floor(itemRect.bottom * displayScale) + 2;
		} else if (pieceSelector.isDragging() || pieceSelector.isSelected()){
			itemRect = RectRounder.toRect(pieceSelector.getPaddedBounds(), RoundMode.FLOOR);
			itemRect.left = (int)FloatMath.ceil(itemRect.left * displayScale) - 2;
			itemRect.top = (int)FloatMath.ceil(itemRect.top * displayScale) - 2;
			itemRect.right = (int)FloatMath.floor(itemRect.right * displayScale) + 2;
			itemRect.bottom = (int)FloatMath.floor(itemRect.bottom * displayScale) + 2;
		} else if (puzzleOperator.hasSelection() || puzzleOperator.isDragging()) {
			itemRect = puzzleOperator.getSelectionRect();
			itemRect.left = (int)FloatMath.ceil(itemRect.left * displayScale * zoom + moveX) - 2;
			itemRect.top = (int)FloatMath.ceil(itemRect.top * displayScale * zoom + moveY) - 2;
			itemRect.right = (int)FloatMath.floor(itemRect.right * displayScale * zoom + moveX) + 2;
			itemRect.bottom = (int)FloatMath.floor(itemRect.bottom * displayScale * zoom + moveY) + 2;
		}

		// On the first frame of a drag there is no previous area, so fullRect stays null.
		if (itemRect != null) {
			if (dirtyRect != null) {
				fullRect = new Rect(itemRect);
				fullRect.union(dirtyRect);
			}
			dirtyRect = itemRect;
		} else if (action != MotionEvent.ACTION_UP) {
			dirtyRect = null;
		}
		// The second argument is true only while the tray is away from home and no zoom or pan
		// happened during the current gesture.
		surfaceView.drawLayers(fullRect, !tray.isAtHome() && transformed == false);
	}

	/**
	 * Paints the whole puzzle image over black, centred in the workspace through the surface's
	 * piece matrix, bypassing the layers. A NullPointerException, such as when lockCanvas returns
	 * null before the surface exists, is ignored.
	 */
	private void drawOriginal() {
		if (surfaceView != null && settings != null){
			try {
				drawPending = true;
				int areaWidth = settings.workspaceWidth;
				int areaHeight = settings.workspaceHeight;
				SurfaceHolder holder = surfaceView.getHolder();
				Canvas canvas = holder.lockCanvas();
				canvas.drawColor(0xFF000000);
				canvas.setMatrix(surfaceView.pieceMatrix);
				// Centring: a 720-wide workspace and a 640-wide image give x = 40.
				int x = (areaWidth - puzzleImage.getWidth()) / 2;
				int y = (areaHeight - puzzleImage.getHeight()) / 2;
				Rect dirty = new Rect(x, y, puzzleImage.getWidth() + x, puzzleImage.getHeight() + y);
				canvas.drawBitmap(puzzleImage, null, dirty, null);
				holder.unlockCanvasAndPost(canvas);
			} catch (NullPointerException e) {
			}
		}
	}

	/**
	 * Shows remaining pieces over the total, which is rows times columns, then fades the text out
	 * with an animation.
	 */
	final void showPieceCount() {
		if (surfaceView != null && settings != null && puzzleOperator != null){
			int total = settings.rowCount * settings.columnCount;
			int unplaced = puzzleOperator.countRemainingTiles();
			stateText.setText(String.format(getString(R.string.puzzle_state_text_format), unplaced, total));
			stateText.setAlpha(1f);
			stateText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.text_fadeout_animation));
		}
	}
	
	/**
	 * Type 1 arranges the selection in a grid and is the only case run under lock. Type 2 puts pieces into
	 * the current tray. Types 3 and 4 start a group drag, through startStickDrag and startSnapDrag
	 * respectively.
	 */
	@Override
	public final void onPieceTouch(int type, float workX, float workY) {
		switch (type) {
		case 1:
			// Holding the lock keeps this arrangement from running while onResume or onPause
			// rebuilds or frees the layers. A drag by 0, 0 then settles the arranged pieces in
			// place.
			synchronized (this.lock) {
				puzzleOperator.arrangeSelectedInGrid(pieceSelector.getScaledBounds());
				puzzleOperator.recalculateBounds();
				puzzleOperator.dragSelection(0, 0, tray);
			}
			soundPlayer.playScatter();
			break;
		case 2:
			soundPlayer.playPutTray();
			// A locked tray is started for the put and snapped back afterwards; an open tray is
			// left as it was.
			boolean wasLocked = tray.isLocked();			
			if (wasLocked) {
				tray.startDrag();
			}
			puzzleOperator.arrangeAll(tray, settings.workspaceWidth, settings.workspaceHeight);
			int trayIndex = tray.getCurrentIndex();
			String trayName = trayNames[trayIndex];
			ToastUtils.makeToast(getApplicationContext(), String.format(this.getString(R.string.put_tray_toast_format), trayName), Toast.LENGTH_SHORT).show();
			if (wasLocked) {
				tray.snapBack();
			}
			break;
		case 3:
			puzzleOperator.highlightSelection(tray);
			puzzleOperator.startStickDrag(workX, workY, pieceSelector, tray);
			if (puzzleOperator.isDragging()) {
				pieceSelector.select();
				soundPlayer.playPick();
			} else {
				soundPlayer.playGroupDrop();
			}
			break;
		case 4:
			puzzleOperator.highlightSelection(tray);
			puzzleOperator.startSnapDrag(workX, workY, pieceSelector, tray);
			if (puzzleOperator.isDragging()) {
				pieceSelector.select();
				soundPlayer.playPick();
			} else {
				soundPlayer.playGroupDrop();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * While the slide menu is not closed, a touch only hides an open panel and is reported
	 * unconsumed. Otherwise events take the multi-touch path, when it is enabled and the API level
	 * is 7 or higher, or else the single-touch path. Both return true except for a down the
	 * selector consumed.
	 */
	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		if (slideMenu != null && slideMenu.isClosed() == false) {
			if (slideMenu.isOpen()) {
				slideMenu.hidePanel();
			}
		} else {
			try {
				boolean consumed = true;
				if (settings.isEnableMultiTouchOperation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
					if (ready) {
						// The first pointer drives every action; contactPoint is its position on
						// the board.
						float rawX = event.getX(primaryPointerIndex);
						float rawY = event.getY(primaryPointerIndex);
						PointF contactPoint = toBoardPoint(rawX, rawY);
						int action = event.getAction() & MotionEvent.ACTION_MASK;
						int pointerLength = event.getPointerCount();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							pointerUp = false;
							transformed = false;
							onTouchDown(rawX, rawY, contactPoint.x, contactPoint.y);
							if (touchHandled) {
								consumed = false;
							}
							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							// A second finger first finishes the one-finger action at the first
							// finger's position, then records where the pinch starts. pointerUp
							// skips this once any pointer has lifted during the gesture.
							if (pointerUp == false) {
								if (thumbnail.selected) {
									thumbnail.selected = false;
								}
								touchStart.x = rawX;
								touchStart.y = rawY;
								if (pointerLength == 2) {
									if (pieceSelector.isDragging()) {
										pieceSelector.reset();
									}
									contactPoint = toBoardPoint(rawX, rawY);
									dispatchPieceTap(contactPoint.x, contactPoint.y);
									if (settings.isEnableZoomOperation)
										updateTrayState();
									float rawX2 = event.getX(secondaryPointerIndex);
									float rawY2 = event.getY(secondaryPointerIndex);
									// Starting spacing and midpoint of the pinch. Both
									// accumulators restart, so each pinch must pass its own
									// thresholds.
									multiTouchDistance = (float)Math.hypot(rawX2 - rawX, rawY2 - rawY);
									midX = (rawX2 + rawX) / 2.0F;
									midY = (rawY + rawY2) / 2.0F;
									zoomAccumulator = 0;
									panAccumulator = 0;
								} else {
									// A third or later pointer marks the gesture as moved, which
									// stops pinch zoom and pan until the next down.
									moved = true;
									if (threeFingerGestureEnabled && settings.isEnableZoomOperation && pointerLength == 3) {
											touchDownX = (int)event.getX();
											touchDownY = (int)event.getY();
											if (longPressArmed == false) {
												longPressArmed = true;
												threeFingerMoved = false;
												this.handler.postDelayed(new ZoomLockToggler(this), 1600L);
											}
									} else {
										threeFingerMoved = true;
									}
								}
								if (!finished) {
									// With zoom on, two fingers pinch, so three or more are needed
									// to reset and release the tray; with zoom off, exactly two do
									// it.
									if (settings.isEnableZoomOperation ? pointerLength >= 3 : pointerLength == 2) {
										tray.reset();
										if (tray.isLocked()) {
											tray.release();
										}
									}
								}
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							pointerUp = true;
							moved = true;
							transformed = false;
							onTouchUp(rawX, rawY, contactPoint.x, contactPoint.y);
							break;
						case MotionEvent.ACTION_POINTER_UP:
							pointerUp = true;
							transformed = false;
							// Lifting a finger commits any tray move while at most 4 pointers, or
							// 2 with zoom off, are down.
							if (pointerLength <= (settings.isEnableZoomOperation ? 4 : 2))
								updateTrayState();
							threeFingerMoved = true;
							break;
						case MotionEvent.ACTION_MOVE:
							if (pointerLength == 3 && longPressArmed && (Math.abs(touchDownX - event.getX()) > 48 || Math.abs(touchDownY - event.getY()) > 48)) {
								threeFingerMoved = true;
							}
							break;
						}
						// onTouchMove runs for every action, so a tray being pulled follows the
						// first pointer.
						onTouchMove(rawX, rawY, pointerLength);
						if (pointerLength == 1) {
							onPieceDrag(rawX, rawY, contactPoint.x, contactPoint.y);
							dragThumbnail(rawX, rawY);
						} else if (pointerUp == false &&
								pointerLength == 2 &&
								thumbnail.selected == false &&
								(tray == null || tray.isSnapped() == false) &&
								moved == false) {
							if (settings.isEnableZoomOperation && lockZoom == false) {
								rawX = event.getX(primaryPointerIndex);
								rawY = event.getY(primaryPointerIndex);
								float rawX2 = event.getX(secondaryPointerIndex);
								float rawY2 = event.getY(secondaryPointerIndex);
								float distance = (float)Math.hypot(rawX2 - rawX, rawY2 - rawY);
								// Each step applies half the relative change. Spacing going from
								// 200 to 220 gives a factor of 1 + 0.1 * 0.5 = 1.05 and adds -0.05
								// to the accumulator. Zoom starts once the sum passes 0.1 either
								// way, then follows every step.
								if (multiTouchDistance != 0 && distance != 0) {
									float zoomDiff = (distance / multiTouchDistance) - 1.0f;
									float zoom = 1.0F + (zoomDiff * 0.5F);
									multiTouchDistance = distance;
									float midX = (rawX + rawX2) / 2.0f;
									float midY = (rawY + rawY2) / 2.0f;
									zoomAccumulator += 1.0F - zoom;
									if (Math.abs(zoomAccumulator) > 0.1F) {
										transformed = true;
										float prevZoom = this.zoom;
										this.zoom *= zoom;
										if (this.zoom > 1.6F) {
											this.zoom = 1.6F;
										} else if (this.zoom < 1.0F) {
											this.zoom = 1.0F;
										}
										if (prevZoom != this.zoom) {
											// Shifting move by distance * (1 - ratio) keeps the
											// board point under the pinch midpoint fixed. With
											// moveX 0, midX 300 and zoom going from 1 to 1.05,
											// moveX becomes -15.
											float distanceX = midX - moveX;
											float distanceY = midY - moveY;
											float ratio = this.zoom / prevZoom;
											moveX += (int)(distanceX - (distanceX * ratio));
											moveY += (int)(distanceY - (distanceY * ratio));
											surfaceView.setScales(displayScale, this.zoom);
											surfaceView.translate(moveX, moveY);
											pieceSelector.setZoom(this.zoom);
											pieceSelector.setOffset(moveX, moveY);
										}
									}
								}
							}
							if (settings.isEnableZoomOperation) {
								rawX = event.getX(primaryPointerIndex);
								rawY = event.getY(primaryPointerIndex);
								float rawX2 = event.getX(secondaryPointerIndex);
								float rawY2 = event.getY(secondaryPointerIndex);
								float newX = (rawX + rawX2) / 2.0F;
								float newY = (rawY + rawY2) / 2.0F;
								float offsetX = newX - midX;
								float offsetY = newY - midY;
								midX = newX;
								midY = newY;
								// Panning waits until the midpoint has travelled more than 16 px
								// in total; after that every step moves the board by the
								// midpoint's offset.
								if (Math.abs(panAccumulator) <= 16F) {
									panAccumulator += (float)Math.hypot(offsetY, offsetX);
								}
								if (Math.abs(panAccumulator) > 16.0F) {
									transformed = true;
									float prevX = moveX;
									float prevY = moveY;
									moveX += offsetX;
									moveY += offsetY;
									// The board may not leave the window. At zoom 1.6 in a 720 px
									// wide window, moveX stays between -432 and 0; at zoom 1 both
									// limits are 0.
									int leftLimit = (int)(windowRect.width() - (windowRect.width() * this.zoom));
									int topLimit = (int)(windowRect.height() - (windowRect.height() * this.zoom));
									if (moveX < leftLimit) {
										moveX = leftLimit;
									} else if (moveX > 0) {
										moveX = 0;
									}
									if (moveY < topLimit) {
										moveY = topLimit;
									} else if (moveY > 0) {
										moveY = 0;
									}
									if (prevX != moveX || prevY != moveY) {
										surfaceView.translate(moveX - prevX, moveY - prevY);
										pieceSelector.setOffset(moveX, moveY);
									}
								}
							}
						}
						// Two quick taps run the double-tap action instead of a partial redraw.
						if (tapSequence < 2) {
							updateDirtyRect(action);
						} else {
							applyDoubleTapAction();
							tapSequence = 0;
						}
					}
				} else {
					// Single-touch path: view points are passed as board points without undoing
					// zoom and pan. A complete puzzle ignores touches on this path.
					if (!puzzleOperator.isComplete() && ready) {
						float x = event.getX();
						float y = event.getY();
						int action = event.getAction();
						float surfaceX = x;
						float surfaceY = y;
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							onTouchDown(x, y, surfaceX, surfaceY);
							if (touchHandled) {
								consumed = false;
							}
							break;
						case MotionEvent.ACTION_UP:
							onTouchUp(x, y, surfaceX, surfaceY);
							break;
						}
						onPieceDrag(x, y, surfaceX, surfaceY);
						dragThumbnail(x, y);
						onTouchMove(x, y, 1);
						if (tapSequence < 2) {
							updateDirtyRect(action);
						} else {
							applyDoubleTapAction();
							tapSequence = 0;
						}
					}
				}
				return consumed;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Acts only while the tray is at home. The tray is dragged by the pointer's offset from
	 * touchStart, in board units. With zoom on, two-finger moves are left to the pinch.
	 */
	private void onTouchMove(float rawX, float rawY, int pointerCount) {
		if (tray.isAtHome()) {
			rawX -= touchStart.x;
			rawY -= touchStart.y;
			if (!settings.isEnableZoomOperation || (pointerCount >= 3 || pointerCount == 1)) {
				rawX /= displayScale;
				rawY /= displayScale;
				tray.dragBy(rawX, rawY);
				trayRenderer.setVisible(false);
			}
		}
	}

	/**
	 * Sorts the touch by type. If an original-image draw is pending, it only shows the piece
	 * count. A touch that moves less than tapDistance on each axis and ends in time is a tap,
	 * which rotates a selection when rotation is on or else counts toward a double tap. A slow tap
	 * on a selection raises tapCount, which doubles the next time limit. With tapThreshold 300, a
	 * tap followed by a second tap ending within 300 ms makes tapSequence 2.
	 */
	private void onTouchUp(float rawX, float rawY, float surfaceX, float surfaceY) {
		long touchTime = System.currentTimeMillis() - touchDownTime;
		float tapX = rawX - touchStart.x;
		float tapY = rawY - touchStart.y;

		if (drawPending) {
			tapSequence = 0;
			tapCount = 0;
			showPieceCount();
		} else if (Math.abs(tapX) < tapDistance &&
				Math.abs(tapY) < tapDistance) {
			if (touchTime < (tapCount > 0 ? tapThreshold * 2 : tapThreshold)) {
				tapCount = 0;
				if (puzzleOperator.hasSelection()) {
					tapSequence = 0;
					if (settings.isEnableRotate) {
						puzzleOperator.rotateSelected();
					}
				} else {
					long now = System.currentTimeMillis();
					if (tapSequence > 0 && (now - lastTapTime) < tapThreshold) {
						tapSequence++;
					} else {
						lastTapTime = now;
						tapSequence = 1;
					}
				}
			} else if (settings.isEnableRotate && puzzleOperator.hasSelection()) {
				tapCount++;
			}
		} else {
			tapCount = 0;
		}

		// Whatever the touch was, the piece action is finished, the tray move is committed and the
		// thumbnail is released.
		drawPending = false;
		dispatchPieceTap(surfaceX, surfaceY);
		updateTrayState();
		thumbnail.selected = false;
	}

	/**
	 * Turns an active group drag into a highlighted selection before the tray snaps back, then
	 * hides the tray layer and refreshes the toolbar. The sound is optional, so completion can
	 * close the tray silently.
	 */
	private void closeTray(boolean playSound) {
		if (puzzleOperator.isDragging()) {
			puzzleOperator.highlightSelection(tray);
			pieceSelector.reset();
		}

		if (playSound) {
			soundPlayer.playTrayClose();
		}
		trayRenderer.setVisible(false);
		tray.snapBack();
		updateToolbarVisibility();
	}

	/**
	 * Clears the shared settings, so a later onResume that starts without settings does not find
	 * these in AppInstance.
	 */
	final void closeActivity() {
		showAdIfReady();
		AppInstance.getInstance().puzzleSetting = null;
		this.finish();
	}

	final void deleteSaveData() {
		SaveStore db = new SaveStore(this);
		db.deleteSave(this.saveDataId);
	}

	/**
	 * A doubleTapAction of 0 shows the original image and 1 cycles the thumbnail size. Any other
	 * value only drops dirtyRect.
	 */
	private void applyDoubleTapAction() {
		dirtyRect = null;
		if (settings.doubleTapAction == 0) {
			drawOriginal();
		} else if (settings.doubleTapAction == 1) {
			cycleThumbnailScale();
			surfaceView.redraw();
		}
	}

	/**
	 * Acts only while the tray is at home. A commitMove result of 0 closes the tray, with the
	 * close sound only if the side before the commit was not 0. Any other result keeps it open:
	 * the rendered frame follows a changed tray index, and the open sound plays when the side or
	 * the index changed.
	 */
	private void updateTrayState() {
		if (tray.isAtHome()) {
			int previousSide = tray.getCurrentIndex();
			int lastSide = tray.getSide();
			int commit = tray.commitMove();
			boolean flipped = lastSide != commit;
			if (commit != 0) {
				int side = tray.getCurrentIndex();
				if (previousSide != side) {
					trayRenderer.setFrameIndex(side);
					flipped = true;
				}
				updateAfterMove(flipped);
			} else {
				closeTray(flipped);
			}
			tray.highlight();
		}
	}

	/**
	 * Finishes a group drag first, then starts the tray drag and shows the tray layer at its
	 * rectangle with the open sound.
	 */
	private void openTray() {
		if (puzzleOperator.isDragging()) {
			puzzleOperator.highlightSelection(tray);
			pieceSelector.reset();
		}

		tray.startDrag();
		updateAfterMove(true);
	}

	/**
	 * Ends the tray drag and moves the tray layer to the tray's new rectangle.
	 */
	private void slideTray() {
		tray.endDrag();
		Rect trayRect = tray.getRectCopy();
		trayRenderer.setOffset(trayRect.left, trayRect.top);
	}

	/**
	 * advance returns the next tray side; that frame is shown at the tray's rectangle.
	 */
	private void switchTray(){
		int side = tray.advance();
		trayRenderer.setFrameIndex(side);
		Rect trayRect = tray.getRectCopy();
		trayRenderer.setOffset(trayRect.left, trayRect.top);
	}

	/**
	 * Set once a pinch zooms or pans and cleared at each down or up. While it is set,
	 * updateDirtyRect passes false as the second argument to drawLayers.
	 */
	private boolean transformed;

	/**
	 * Places and shows the tray layer at the tray's current rectangle, optionally plays the open
	 * sound and refreshes the toolbar.
	 */
	private void updateAfterMove(boolean playSound) {
		Rect trayRect = tray.getRectCopy();
		trayRenderer.setOffset(trayRect.left, trayRect.top);
		trayRenderer.setVisible(true);
		if (playSound) {
			soundPlayer.playTrayOpen();
		}
		updateToolbarVisibility();
	}


	/**
	 * Moves to the entry after the first one at or below the current scale. If no entry before the
	 * last qualifies, it wraps to the first. For entries 0.5, 0.36, 0.25, 0.0 and a scale of 0.36,
	 * the result is 0.25. The appended 0.0 hides the thumbnail.
	 */
	private void cycleThumbnailScale() {
		float value = settings.thumbnailScale;
		int index = 0;
		for (int il = thumbnailScales.length - 1, i = 0; i < il; i++) {
			if (thumbnailScales[i] <= value) {
				index = i + 1;
				break;
			}
		}
		settings.thumbnailScale = thumbnailScales[index];
		thumbnail.setScale(settings.thumbnailScale);
		if (settings.thumbnailScale == 0.0f) {
			thumbnail.visible = false;
		} else {
			thumbnail.visible = true;
		}
	}

	/**
	 * Steps to the entry after the current one, wrapping after the last. The loop never checks the
	 * last index, so the last entry, or a value not in the list, gives index 0. 0x21 uses the
	 * preference color with shadow, 0x11 the same without shadow, 0x22 white and 0x24 black.
	 * Pieces are then re-rendered.
	 */
	private void cycleStrokeStyle() {
		int index = 0;
		for (int il = strokeStates.length - 1, i = 0; i < il; i++) {
			if (strokeStates[i] == strokeState) {
				index = i + 1;
				break;
			}
		}
		strokeState = strokeStates[index];
		int color = (strokeState & 1) == 1 ? freePieceColor : (strokeState & 2) == 2 ? Color.WHITE : Color.BLACK;
		settings.freePieceColor = color;
		if ((strokeState & 0x10) == 0x10) {
			settings.isShowPieceShadow = false;
		} else {
			settings.isShowPieceShadow = true;
		}
		puzzleOperator.refreshAll(getApplicationContext());
	}

	/**
	 * Needs at least three entries because the messages compare against soundVolumes[1] and [2].
	 * It steps by exact match and wraps. A volume below soundVolumes[2] mutes and turns effects
	 * off, equal to it is low, up to soundVolumes[1] is middle and anything higher is high.
	 */
	private void cycleSoundVolume() {
		if (soundVolumes.length >= 3) {
			int index = 0;
			for (int il = soundVolumes.length - 1, i = 0; i < il; i++) {
				if (soundVolumes[i] == soundPlayer.volume) {
					index = i + 1;
					break;
				}
			}
			soundPlayer.volume = soundVolumes[index];
			int messageId;
			boolean enableEffect = true;
			if (soundPlayer.volume < soundVolumes[2]) {
				messageId = R.string.sound_effect_mute;
				enableEffect = false;
			} else if (soundPlayer.volume <= soundVolumes[2]) {
				messageId = R.string.sound_effect_low;
			} else if (soundPlayer.volume <= soundVolumes[1]) {
				messageId = R.string.sound_effect_middle;
			} else {
				messageId = R.string.sound_effect_high;
			}
			settingsEx.enableSoundEffect = enableEffect;
			ToastUtils.makeToast(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a new operator on the layers and images created in onResume. restorePuzzleOperator
	 * wires an operator read from saved data the same way; the two differ only in the last
	 * initialize argument.
	 */
	static void createPuzzleOperator(NewPuzzleActivity activity) {
		activity.puzzleOperator = new NewPuzzleOperator();
		activity.puzzleOperator.setRenderers(activity.pieceLayer, activity.trayRenderer, activity.overlayLayer);
		activity.puzzleOperator.initialize(activity, activity.settings, activity.settingsEx, activity.puzzleImage, activity.originalImage, true);
		activity.puzzleOperator.setPieceCallback(activity);
	}

	/**
	 * Steps through backgroundStates the same way as the stroke cycle and wraps after the last
	 * entry. Only bits 0x1, 0x2, 0x10 and 0x100 are tested here. 0x221 gives the custom color with
	 * stripe and base image, 0x211 hides the stripe, 0x111 also hides the base image, 0x222 uses
	 * white and 0x224 black.
	 */
	private void cycleBackground() {
		int index = 0;
		for (int il = backgroundStates.length - 1, i = 0; i < il; i++) {
			if (backgroundStates[i] == backgroundIndex) {
				index = i + 1;
				break;
			}
		}
		backgroundIndex = backgroundStates[index];
		if ((backgroundIndex & 1) == 1) {
			settings.puzzleBackgroundColor = backgroundColor;
		} else {
			if ((backgroundIndex & 2) == 2) {
				settings.puzzleBackgroundColor = Color.WHITE;
			} else {
				settings.puzzleBackgroundColor = Color.BLACK;
			}
		}
		if ((backgroundIndex & 0x10) == 0x10) {
			settings.isShowBkStripe = false;
		} else {
			settings.isShowBkStripe = true;
		}
		if ((backgroundIndex & 0x100) == 0x100) {
			settings.isShowBaseImage = false;
		} else {
			settings.isShowBaseImage = true;
		}
		puzzleOperator.refresh(getApplicationContext());
	}

	static void restorePuzzleOperator(NewPuzzleActivity activity) {
		activity.puzzleOperator.setRenderers(activity.pieceLayer, activity.trayRenderer, activity.overlayLayer);
		activity.puzzleOperator.initialize(activity, activity.settings, activity.settingsEx, activity.puzzleImage, activity.originalImage, false);
		activity.puzzleOperator.setPieceCallback(activity);
	}

	/**
	 * ready gates both touch paths in onTouch.
	 */
	static void markReady(NewPuzzleActivity activity) {
		activity.ready = true;
	}

	/**
	 * Lets a later three-finger press arm the timer again.
	 */
	static void disarmLongPress(NewPuzzleActivity activity) {
		activity.longPressArmed = false;
	}

	/**
	 * The sound plays only if unplaced pieces remain. The tray is opened before the operator
	 * arranges the unplaced pieces into it.
	 */
	private void putPieceInTray(){
		if (puzzleOperator.countRemainingTiles() > 0){
			soundPlayer.playPutTray();
		}
		openTray();
		puzzleOperator.arrangeUnplaced(tray, settings.workspaceWidth, settings.workspaceHeight);
		surfaceView.redraw();
	}

	/**
	 * The sound plays only if placed pieces exist. Pieces are scattered from the tray, which then
	 * closes silently.
	 */
	private void takeOutPieces(){
		if (puzzleOperator.countPlacedPieces() > 0) {
			soundPlayer.playTakeTray();
		}
		puzzleOperator.scatterPieces(tray);
		closeTray(false);
		surfaceView.redraw();
	}
	
	@Override
	public final void onPiecesJoined() {
		soundPlayer.playPieceJoin();
	}

	/**
	 * Slide-menu callback that acts only while the panel is open. After any button, the menu's
	 * tray buttons are refreshed for the new tray state. Switching and sliding are ignored while
	 * the tray is locked.
	 */
	@Override
	public final void apply(View button) {
		if (slideMenu != null && slideMenu.isOpen()) {
			switch (button.getId()) {
			case R.id.menuHelpButton:
				showDialog(11);
				break;
			case R.id.menuBkButton:
				cycleBackground();
				surfaceView.redraw();
				break;
			case R.id.menuThumbButton:
				cycleThumbnailScale();
				surfaceView.redraw();
				break;
			case R.id.menuStrokeButton:
				cycleStrokeStyle();
				surfaceView.redraw();
				break;
			case R.id.menuSoundButton:
				cycleSoundVolume();
				break;
			case R.id.menuPuttrayButton:
				if (tray.isLocked()) {
					putPieceInTray();
				} else {
					takeOutPieces();
				}
				break;
			case R.id.menuTraySwitchButton:
				if (tray.isLocked() == false) {
					switchTray();
					surfaceView.redraw();
				}
				break;
			case R.id.menuSlideButton:
				if (tray.isLocked() == false) {
					slideTray();
					surfaceView.redraw();
				}
				break;
			case R.id.menuTrayOpenButton:
				if (tray.isLocked()) {
					openTray();
				} else {
					closeTray(true);
				}
				surfaceView.redraw();
				break;
			}
			slideMenu.updateTrayButtons(!tray.isLocked());
		}
	}

	/**
	 * Toolbar buttons call the same helpers as the menu without checking state;
	 * updateToolbarVisibility shows only the buttons that match the tray state.
	 */
	@Override
	public void onClick(View view) {
		if (view == helpButton) {
			showDialog(11);
		} else if (view == backgroundButton) {
			cycleBackground();
			surfaceView.redraw();
		} else if (view == thumbnailButton) {
			cycleThumbnailScale();
			surfaceView.redraw();
		} else if (view == strokeButton) {
			cycleStrokeStyle();
			surfaceView.redraw();
		} else if (view == soundButton) {
			cycleSoundVolume();
		} else if (view == trayOpenButton) {
			openTray();
			surfaceView.redraw();
		} else if (view == trayCloseButton) {
			closeTray(true);
			surfaceView.redraw();
		} else if (view == traySlideButton) {
			slideTray();
			surfaceView.redraw();
		} else if (view == traySwitchButton) {
			switchTray();
			surfaceView.redraw();
		} else if (view == puttrayButton){
			putPieceInTray();
		} else if (view == takeoutButton) {
			takeOutPieces();
		}
	}

	@Override
	public final void onPieceFixed() {
		soundPlayer.playFix();
	}

	@Override
	public final void onPieceDropped() {
		soundPlayer.playSingleDrop();
	}
	
	/**
	 * Reads tuning values and launch extras, then sizes the workspace window as the display minus
	 * any toolbar. It adds the surface, the state text, the optional slide menu and the toolbar,
	 * and resets the view and touch state. Loading the puzzle waits for onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		pieceBlankPar = res.getInteger(R.attr.piece_brank_par);
		pieceBlankPar2 = res.getInteger(R.attr.piece_brank_par_2);
		baseImageAlpha = res.getInteger(R.attr.base_image_alpha);
		pieceTouchMargin = (int)res.getDimension(R.dimen.piece_touch_margin);
		pieceFixMargin = (int)res.getDimension(R.dimen.piece_fix_margin);
		tapThreshold = res.getInteger(R.attr.piece_tap_threshold);
		tapDistance = (int)res.getDimension(R.dimen.tap_threshold);
		String[] volumeArray = res.getStringArray(R.array.effect_volume_list_values);
		// One extra slot holds 0.0 as the last, silent volume.
		soundVolumes = new float[volumeArray.length + 1];
		soundVolumes[soundVolumes.length - 1] = 0.0f;
		for (int i = 0, il = volumeArray.length; i < il; i++) {
			soundVolumes[i] = Float.valueOf(volumeArray[i]);
		}
		String[] sizeArray = res.getStringArray(R.array.thumbnail_scale_values);
		// One extra slot holds 0.0 as the last scale, which hides the thumbnail.
		thumbnailScales = new float[sizeArray.length + 1];
		thumbnailScales[thumbnailScales.length - 1] = 0.0f;
		for (int i = 0, il = thumbnailScales.length - 1; i < il; i++) {
			thumbnailScales[i] = Float.valueOf(sizeArray[i]);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		imagePath = getIntent().getStringExtra("imagePath");
		imageOrientation = getIntent().getIntExtra("imageOrientation", 0);
		windowOrientation = getIntent().getIntExtra("windowOrientation", 0);
		loadMode = getIntent().getIntExtra("loadSave", 0);
		saveDataId = getIntent().getLongExtra("saveDataId", -1L);
		toolbarPosition = getIntent().getIntExtra("toolbarPosition", 0);
		// Portrait always uses the top layout. Other orientations use the left layout for toolbar
		// position 2 and the right layout otherwise.
		setContentView(windowOrientation == Configuration.ORIENTATION_PORTRAIT ?
				R.layout.puzzle_layout_top :
				toolbarPosition == 2 ?
						R.layout.puzzle_layout_left :
						R.layout.puzzle_layout_right);
		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Adjust the reported display size on API 11 and 12
		if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) {
			// The sides are ordered for the orientation, and whichever side ends up as the height
			// loses 48 px. A landscape display reported as 1280x800 or as 800x1280 ends as
			// 1280x752; a portrait one ends as 800x1232.
			if (windowOrientation == Configuration.ORIENTATION_LANDSCAPE ? windowWidth >= windowHeight :
					windowOrientation != Configuration.ORIENTATION_PORTRAIT || windowHeight >= windowWidth) {
				int checker = windowHeight;
				windowHeight = windowWidth;
				windowWidth = checker;
			}
			windowWidth -= 48;
			int swap = windowWidth;
			windowWidth = windowHeight;
			windowHeight = swap;
		}
		int toolbarSize = getResources().getDimensionPixelSize(R.dimen.toolbar_width);
		// A visible side or top toolbar takes its width from the workspace: from the width in
		// landscape and from the height otherwise.
		if (toolbarPosition == 2 || toolbarPosition == 1) {
			if (windowOrientation == Configuration.ORIENTATION_LANDSCAPE) windowWidth -= toolbarSize;
			else
				windowHeight -= toolbarSize;
		}
		windowRect = new Rect(0, 0, windowWidth, windowHeight);
		ViewGroup surfaceLayout = findViewById(R.id.surfaceLayout);

		surfaceView = new PuzzleSurfaceView(this);
		RelativeLayout.LayoutParams sfParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		surfaceLayout.addView(surfaceView, sfParams);
		stateTextLayout = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.puzzle_state_text_layout, findViewById(R.id.rootLayout), true);
		stateText = stateTextLayout.findViewById(R.id.paramsText);
		stateText.setAlpha(0f);
		if (!PurchaseUtil.isPurchased()) {
			adController = new AdManager(this, getApplicationContext());
			adController.loadAd();
		}
		if (toolbarPosition == 0) {
			final Resources r = getResources();
			final int menuHandleWidth = r.getDimensionPixelSize(R.dimen.menu_handle_width);
			final int menuHandleHeight = r.getDimensionPixelSize(R.dimen.menu_handle_height);
			final int menuHandleLeft = (windowRect.width() - menuHandleWidth) / 2;
			// The handle sits centred along the top edge of the window; dispatchTouchEvent tests
			// presses against it.
			menuHandleRect = new Rect(menuHandleLeft, 0, menuHandleLeft + menuHandleWidth, menuHandleHeight);
			slideMenu = new MenuPanel(getApplicationContext(), findViewById(R.id.rootLayout), this);
		}
		
		toolbarLayout = findViewById(R.id.toolbarLayout);
		if (toolbarPosition == 0 || toolbarPosition == 3) {
			toolbarLayout.setVisibility(View.GONE);
		}
		Context context = getApplicationContext();
		Resources resources = context.getResources();
		int toolbarWidth = resources.getDimensionPixelSize(R.dimen.toolbar_width);
		int buttonPadding = resources.getDimensionPixelSize(R.dimen.toolbar_button_padding);
		int buttonSize = resources.getDimensionPixelSize(R.dimen.tool_button_size);
		int workPix = windowOrientation == Configuration.ORIENTATION_LANDSCAPE ? windowRect.height() : windowRect.width();
		int buttonLength = 7;
		// Buttons shrink to fit 7 along the short axis. A size of 96 with padding 8 needs 728 px;
		// if only 600 are available, each becomes 600 / 7 - 8 = 77.
		if ((buttonSize + buttonPadding) * buttonLength > workPix) {
			buttonSize = workPix / buttonLength - buttonPadding;
		}
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		LinearLayout layout = new LinearLayout(context);
		if (windowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			layout.setLayoutParams(new ViewGroup.LayoutParams(toolbarWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			buttonParams.bottomMargin = buttonPadding;
		} else {
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarWidth));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			buttonParams.rightMargin = buttonPadding;
		}
		helpButton = new TintedButton(context);
		backgroundButton = new TintedButton(context);
		thumbnailButton = new TintedButton(context);
		strokeButton = new TintedButton(context);
		soundButton = new TintedButton(context);
		trayOpenButton = new TintedButton(context);
		trayCloseButton = new TintedButton(context);
		traySwitchButton = new TintedButton(context);
		traySlideButton = new TintedButton(context);
		puttrayButton = new TintedButton(context);
		takeoutButton = new TintedButton(context);
		puttrayButton.setBackgroundResource(R.drawable.toolbar_button_puttray);
		takeoutButton.setBackgroundResource(R.drawable.toolbar_button_takeout);
		helpButton.setBackgroundResource(R.drawable.toolbar_button_help);
		backgroundButton.setBackgroundResource(R.drawable.toolbar_button_background);
		thumbnailButton.setBackgroundResource(R.drawable.toolbar_button_thumbnail);
		strokeButton.setBackgroundResource(R.drawable.toolbar_button_stroke);
		soundButton.setBackgroundResource(R.drawable.toolbar_button_sound);
		trayOpenButton.setBackgroundResource(R.drawable.toolbar_button_trayopen);
		trayCloseButton.setBackgroundResource(R.drawable.toolbar_button_trayopen);
		traySwitchButton.setBackgroundResource(R.drawable.toolbar_button_trayswitch);
		traySlideButton.setBackgroundResource(R.drawable.toolbar_button_trayslide);
		puttrayButton.setOnClickListener(this);
		takeoutButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		backgroundButton.setOnClickListener(this);
		thumbnailButton.setOnClickListener(this);
		strokeButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		trayOpenButton.setOnClickListener(this);
		trayCloseButton.setOnClickListener(this);
		traySwitchButton.setOnClickListener(this);
		traySlideButton.setOnClickListener(this);
		layout.addView(helpButton, buttonParams);
		layout.addView(puttrayButton, buttonParams);
		layout.addView(takeoutButton, buttonParams);
		layout.addView(backgroundButton, buttonParams);
		layout.addView(thumbnailButton, buttonParams);
		layout.addView(strokeButton, buttonParams);
		layout.addView(soundButton, buttonParams);
		layout.addView(trayOpenButton, buttonParams);
		layout.addView(traySwitchButton, buttonParams);
		layout.addView(traySlideButton, buttonParams);
		layout.addView(trayCloseButton, buttonParams);
		toolbarLayout.addView(layout);
		
		// The take-out button starts hidden; updateToolbarVisibility decides it from then on.
		takeoutButton.setVisibility(View.GONE);
		tapSequence = 0;
		tapCount = 0;
		this.zoom = 1.0F;
		this.moveX = 0;
		this.moveY = 0;
		lockZoom = false;
		touchStart = new PointF();
		handler = new Handler();
		longPressArmed = false;
		primaryPointerIndex = 0;
		secondaryPointerIndex = 1;
		AppInstance.getInstance().puzzleSetting = null;
		lock = new Object();
		soundPlayer = new SoundPlayer(this);
		backgroundIndex = backgroundStates[0];
		strokeState = strokeStates[0];
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.puzzle_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.puzzle_setting_menu: {
			Intent intent = new Intent();
			intent.putExtra("playing", true);
			if (windowOrientation == Configuration.ORIENTATION_PORTRAIT)
				intent.setClass(getApplicationContext(), PuzzleSettingsActivity.class);
			else
				intent.setClass(getApplicationContext(), PuzzleSettingsActivityLandscape.class);
			startActivity(intent);
			return true;
		}
		case R.id.help_menu:
			showDialog(11);
			return true;
		case R.id.store_and_open:
			putPieceInTray();
			return true;
		case R.id.open_tray:
			openTray();
			surfaceView.redraw();
			return true;
		case R.id.close_tray:
			closeTray(true);
			surfaceView.redraw();
			return true;
		case R.id.take_out_pieces:
			takeOutPieces();
			return true;
		case R.id.show_org:
			drawOriginal();
			return true;
		case R.id.show_thumbnail:
		case R.id.hide_thumbnail:
			cycleThumbnailScale();
			surfaceView.redraw();
			return true;
		case R.id.save_and_close:
			saveGame();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Back is handled in this order. It is ignored before loading. On a complete puzzle it leaves,
	 * deleting a saved game directly or asking through dialog 10, depending on a preference.
	 * Otherwise it closes an open slide menu, then an open tray, or else asks through dialog 9 for
	 * a saved game or dialog 8 for a new one. It always returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (puzzleOperator == null || tray == null) {
				return false;
			} else if (puzzleOperator.isComplete()) {
				AppInstance.clearTempSaveState();
				if (this.saveDataId > -1) {
					SharedPreferences pref = this.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE);
					boolean removeSaveWithoutConfirm = pref.getBoolean("removeSaveWithoutConfirm", false);
					if (removeSaveWithoutConfirm) {
						deleteSaveData();
						closeActivity();
					} else {
						showDialog(10);
					}
				} else {
					closeActivity();
				}
			} else if (slideMenu != null && slideMenu.isOpen()) {
				slideMenu.hidePanel();
			} else if (tray.isLocked() == false) {
				closeTray(true);
				surfaceView.redraw();
			} else {
				if (this.saveDataId > -1){
					showDialog(9);
				} else {
					showDialog(8);
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Cancels loading. Under the lock, so it cannot interleave with onResume or the grid
	 * arrangement, it frees layers, bitmaps and sounds. loadMode 4 makes the next onResume reload
	 * the image but keep the in-memory settings.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (loadTask != null){
			loadTask.cancel(true);
			loadTask = null;
		}
		synchronized (lock) {
			loadMode = 4;
			if (tray != null) tray.snapBack();
			if (pieceLayer != null) pieceLayer.recycle();
			if (trayRenderer != null) trayRenderer.recycle();
			if (overlayLayer != null) overlayLayer.recycle();
			if (puzzleImage != null) {
				puzzleImage.recycle();
				puzzleImage = null;
			}
			if (originalImage != null){
				originalImage.recycle();
				originalImage = null;
			}
			if (soundPlayer.soundPool != null)
				soundPlayer.soundPool.release();
			soundPlayer.soundPool = null;
			if (soundPlayer.finishSound != null)
				soundPlayer.finishSound.release();
			soundPlayer.finishSound = null;
		}
	}

	/**
	 * With doSave set, the operator, thumbnail, view transform and settings come back from the
	 * bundle, and loadMode 1 makes onResume reuse them. Without it, the activity closes. Read
	 * failures are only logged.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		lock = new Object();
		if (savedInstanceState.getBoolean("doSave")) {
			loadMode = 1;
			try {
				puzzleOperator = savedInstanceState.getParcelable("newPuzzleOperator");
				thumbnail = savedInstanceState.getParcelable("newThumbnail");
				zoom = savedInstanceState.getFloat("zoom");
				moveX = savedInstanceState.getFloat("moveX");
				moveY = savedInstanceState.getFloat("moveY");
				lockZoom = savedInstanceState.getBoolean("lockZoom");
				settings = savedInstanceState.getParcelable("settings");
				settingsEx = savedInstanceState.getParcelable("settingsEx");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			closeActivity();
		}
	}

	/**
	 * Loads the game as loadMode selects, then builds the tray, thumbnail, selector, layers and
	 * surface wiring from the settings and starts PuzzleMakeTask; ready stays false until
	 * markReady. All of this holds the lock against onPause. Failures end in showLoadError with
	 * the thrown PuzzleException code, or with 106 on running out of memory.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ready = false;
		drawPending = false;
		synchronized (lock) {
			try {
				if (loadMode == 2) {
					SaveStore db = new SaveStore(this);
					SaveRecord record = db.getSave(saveDataId);
					if (record == null)	throw new PuzzleException(101);
					if (restoreFromSaveData(record) == false) throw new PuzzleException(102);
					if (record.srcImage == null){
						throw new PuzzleException(103);
					} else {
						Bitmap image = BitmapFactory.decodeByteArray(record.srcImage, 0, record.srcImage.length);
						if (image == null){
							throw new PuzzleException(103);
						} else {
							puzzleImage = image;
						}
					}
					this.displayScale = calcFitScale();
				} else if (loadMode == 3) {
					// Fields must be read in the order they were written. The version and id are
					// read only to advance the stream, and any failure becomes error 107.
					String path = getApplicationContext().getFilesDir() + "/temp_savedata";
					File tempFile = new File(path);
					FileInputStream fileInputStream = null;
					ObjectInputStream inputStream = null;
					try {
						fileInputStream = new FileInputStream(tempFile);
						inputStream = new ObjectInputStream(fileInputStream);
						int dataVersion = inputStream.readInt();
						puzzleOperator = (NewPuzzleOperator)inputStream.readObject();
						long dataId = inputStream.readLong();
						this.imageOrientation = inputStream.readInt();
						this.windowOrientation = inputStream.readInt();
						this.toolbarPosition = inputStream.readInt();
						thumbnail = (NewImageThumbnail)inputStream.readObject();
						this.zoom = inputStream.readFloat();
						this.moveX = inputStream.readFloat();
						this.moveY = inputStream.readFloat();
						lockZoom = inputStream.readBoolean();
						this.settings = (NewPuzzleSetting)inputStream.readObject();
						this.settingsEx = (NewPuzzleSettingEx)inputStream.readObject();
					} catch (Exception e) {
						e.printStackTrace();
						throw new PuzzleException(107);
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
						if (fileInputStream != null) {
							try {
								fileInputStream.close();
							} catch (IOException e) {
							}
						}
					}
					// The image comes from the save record when there is one; otherwise it is
					// decoded again from the file path in the settings.
					if (saveDataId > -1){
						this.puzzleImage = loadSavedBitmap(this.saveDataId);
					} else {
						this.puzzleImage = createThumbnailBitmap(settings.limitImageSize);
					}
					this.displayScale = calcFitScale();
					AppInstance.clearTempSaveState();
				} else if (loadMode == 0) {
					settings = new NewPuzzleSetting();
					settingsEx = new NewPuzzleSettingEx();
					NewPuzzleSetting pz = settings;
					NewPuzzleSettingEx ex = settingsEx;
					SharedPreferences prefs = this.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE);
					ex.pieceShape = prefs.getInt("pieceShape", 0);
					// The stored row count sets the piece size across one window side; the real
					// row and column counts are computed from the image below.
					pz.rowCount = prefs.getInt("pieceRowCount", 9);
					pz.filePath = imagePath;
					if (ex.pieceShape == 0) {
						pz.pieceBlankPar = pieceBlankPar / (float)100;
					} else {
						pz.pieceBlankPar = pieceBlankPar2 / (float)100;
					}
					pz.baseAlpha = baseImageAlpha;
					pz.fixMargin = prefs.getInt("fixMargin", pieceFixMargin);
					pz.touchMargin = pieceTouchMargin;
					pz.orientation = imageOrientation;
					pz.isEnableRotate = prefs.getBoolean("pieceRotate", false);
					pz.isEnableTrayRotate = prefs.getBoolean("trayOrientation", false);
					pz.isUseSmallTray = prefs.getBoolean("useSmallTray", false);
					pz.trayHandleType = prefs.getInt("trayHandleArea", 0);
					ex.trayCount = prefs.getInt("trayCount", 1);
					pz.limitImageSize = prefs.getInt("puzzleImageQuality", 1024);
					pz.isThumbnailVisibleDefault = prefs.getBoolean("thumbnailDefaultVisibility", true);
					pz.isEnablePieceJoin = prefs.getBoolean("pieceJoin", true);
					pz.isEnableTrayEdgeOpen = prefs.getBoolean("enableTrayEdgeOpen", true);
					pz.isShowBaseImage = prefs.getBoolean("backgroundImageShown", true);
					int baseColor = prefs.getInt("BackColor", Color.BLACK);
					int complementColor = baseColor < 128 ? Color.WHITE : Color.BLACK;
					pz.freePieceColor = prefs.getInt("colorFreePiece", complementColor);
					pz.fixedPieceColor = prefs.getInt("colorFixedPiece", complementColor == Color.WHITE ? Color.BLACK : Color.WHITE);
					pz.activePieceColor = prefs.getInt("colorActivePiece", Color.YELLOW);
					pz.puzzleBackgroundColor = prefs.getInt("colorBackground", Color.argb(255, baseColor, baseColor, baseColor));
					pz.trayFrameColor = prefs.getInt("colorTrayFrame", Color.argb(255, 0, 168, 0));
					pz.trayBackgroundColor = prefs.getInt("colorTrayBackground", Color.rgb(0x60, 0x60, 0x60));
					pz.isShowBkStripe = prefs.getBoolean("backgourndStripeShown", true);
					pz.thumbnailScale = prefs.getFloat("thumbnailScale", 0.36F);
					float defaultWidth = PuzzleSettingsActivity.getPieceStrokeWidth(this);
					pz.pieceStrokeWidth = prefs.getFloat("pieceFrameWidth", defaultWidth);
					pz.isShowPieceShadow = prefs.getBoolean("showPieceShadow", false);
					pz.shadowWidth = 12;
					pz.doubleTapAction = prefs.getInt("doubleTapAction", 0);
					pz.isEnableMultiTouchOperation = prefs.getBoolean("enableMultiTouchOperation", true);
					pz.isEnableZoomOperation = prefs.getBoolean("enableZoomOperation", false);
					pz.isEnablePieceGrouping = prefs.getBoolean("enablePieceGrouping", false);
					ex.enableGroupButton = prefs.getBoolean("enableGroupButton", false);
					ex.enableSoundEffect = prefs.getBoolean("enableSoundEffect", false);
					ex.soundEffectVolume = prefs.getFloat("effectVolume", 0.5F);
					puzzleImage = createThumbnailBitmap(settings.limitImageSize);
					this.displayScale = calcFitScale();
					int imageWidth = puzzleImage.getWidth();
					int imageHeight = puzzleImage.getHeight();
					// Piece size is the window width in portrait, or its height otherwise, divided
					// by rowCount + 1, then converted to board units. Example: portrait, 720 px
					// wide, 9 rows, displayScale 1 and a 720x960 image give 72 px square pieces.
					if (this.windowOrientation == Configuration.ORIENTATION_PORTRAIT) {
						settings.pieceWidth = (int)FloatMath.ceil((windowRect.width() / (float)(settings.rowCount + 1)));
						settings.pieceHeight = settings.pieceWidth;
					} else {
						settings.pieceHeight = (int)FloatMath.ceil((windowRect.height() / (float)(settings.rowCount + 1)));
						settings.pieceWidth = settings.pieceHeight;
					}
					settings.pieceHeight = Math.round((settings.pieceHeight / displayScale));
					settings.pieceWidth = Math.round((settings.pieceWidth / displayScale));
					// Continuing the example: rows = ceil(960 / 72) - 1 = 13 and columns =
					// ceil(720 / 72) - 1 = 9.
					settings.rowCount = (int)FloatMath.ceil(imageHeight / (float)settings.pieceHeight) - 1;
					settings.columnCount = (int)FloatMath.ceil(imageWidth / (float)settings.pieceWidth) - 1;
					// A grid whose leftover border on one side is under a third of a piece loses a
					// row or column. In the example, rows leave (960 - 936) / 2 = 12 < 24, so rows
					// drop to 12; columns leave 36, so they stay at 9.
					int adjust = (int)FloatMath.ceil(settings.pieceHeight / 3.0F);
					int check = (int)((imageHeight - (settings.rowCount * settings.pieceHeight)) / 2);
					if (check < adjust)	settings.rowCount -= 1;
					check = (int)((imageWidth - (settings.columnCount * settings.pieceWidth)) / 2);
					if (check < adjust)	settings.columnCount -= 1;
					// The grid is centred in the image: the example frame is (36, 48) to (684,
					// 912).
					int originX = Math.round((imageWidth - (settings.columnCount * settings.pieceWidth)) / 2);
					int originY = Math.round((imageHeight - (settings.rowCount * settings.pieceHeight)) / 2);
					settings.setFrame(new Rect(originX, originY, originX + (settings.pieceWidth * settings.columnCount), originY + (settings.pieceHeight * settings.rowCount)));
					// Workspace size and margins are stored in board units; the extra width on
					// each side of a piece is its size times pieceBlankPar.
					settings.workspaceWidth = Math.round(windowRect.width() / displayScale);
					settings.workspaceHeight = Math.round(windowRect.height() / displayScale);
					settings.fixMargin = Math.round(settings.fixMargin / displayScale);
					settings.touchMargin = Math.round(settings.touchMargin / displayScale);
					settings.marginX = Math.round((settings.pieceWidth * settings.pieceBlankPar));
					settings.marginY = Math.round((settings.pieceHeight * settings.pieceBlankPar));
					settings.fullPieceWidth = settings.pieceWidth + (settings.marginX * 2);
					settings.fullPieceHeight = settings.pieceHeight + (settings.marginY * 2);
					// A grid with no rows or columns, or one with a single piece, is rejected as
					// error 105.
					if (settings.columnCount <= 0 || settings.rowCount <= 0 || (settings.columnCount == 1 && settings.rowCount == 1)) {
						throw new PuzzleException(105);
					}
				} else {
					// Instance restore or a previous onResume leaves settings in place. Otherwise
					// they come from AppInstance, which a settings screen or an earlier onResume
					// filled.
					if (settings == null) {
						settings = AppInstance.getInstance().puzzleSetting;
						settingsEx = AppInstance.getInstance().puzzleSettingEx;
					}
					
					if (saveDataId > -1){
						this.puzzleImage = loadSavedBitmap(this.saveDataId);
					} else {
						this.puzzleImage = createThumbnailBitmap(settings.limitImageSize);
					}
					this.displayScale = calcFitScale();
				}
				Context context = getApplicationContext();
				backgroundColor = context.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE).getInt("colorBackground", Color.GRAY);
				freePieceColor = context.getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE).getInt("colorFreePiece", Color.WHITE);
				float effectVolume = settingsEx.enableSoundEffect ? settingsEx.soundEffectVolume : 0.0f;
				SoundPlayer.loadSounds(soundPlayer, context, effectVolume);
				// Without zoom, any restored zoom and pan is dropped so that board and view
				// coordinates match.
				if (!settings.isEnableZoomOperation || settings.isEnableMultiTouchOperation == false) {
					this.zoom = 1.0F;
					this.moveX = 0;
					this.moveY = 0;
				}
				AppInstance.getInstance().puzzleSetting = settings;
				AppInstance.getInstance().puzzleSettingEx = settingsEx;
				SharedPreferences prefs = getSharedPreferences("NewPuzzleSetting", Context.MODE_PRIVATE);
				// Tray orientation is 1 only when the preference is on and the activity was
				// launched in landscape; otherwise it is 2.
				int orientation = prefs.getBoolean("trayOrientation", false) && this.getIntent().getIntExtra("windowOrientation", 0) == Configuration.ORIENTATION_LANDSCAPE ?
						1 : 2;
				tray = new PieceStack(this, settings.workspaceWidth, settings.workspaceHeight, orientation,
						settings.isUseSmallTray, settings.trayHandleType, settings.trayFrameColor, 
						settings.trayBackgroundColor, settingsEx.trayCount);
				boolean thumbnailShown = settings.isThumbnailVisibleDefault;
				// A new thumbnail starts at 100, 100 with the default visibility. A restored one
				// keeps its place and only gets the newly loaded bitmap.
				if (thumbnail == null) {
					thumbnail = new NewImageThumbnail(puzzleImage);
					thumbnail.dragTo(100.0F, 100.0F, settings.workspaceWidth, settings.workspaceHeight);
					thumbnail.visible = thumbnailShown;
				} else {
					thumbnail.setBitmap(puzzleImage);
				}
				thumbnail.setScale(settings.thumbnailScale);
				pieceSelector = new CornerButtons(getApplicationContext(), displayScale, settings.workspaceWidth, settings.workspaceHeight, this);
				pieceSelector.setEnabled(settingsEx.enableGroupButton);
				pieceSelector.setZoom(zoom);
				pieceSelector.setOffset(moveX, moveY);
				updateToolbarVisibility();

				pieceLayer = new BitmapLayer(settings.workspaceWidth, settings.workspaceHeight, false);
				pieceLayer.setVisible(true);

				overlayLayer = new BitmapLayer(settings.workspaceWidth, settings.workspaceHeight, true);

				// The tray layer is sized to the tray's piece area and holds one frame per tray.
				Rect trayRect =tray.getPieceBounds();
				trayRenderer = new MultiBitmapLayer(trayRect.width(), trayRect.height(), settingsEx.trayCount);

				originalImage = Bitmap.createBitmap(settings.workspaceWidth, settings.workspaceHeight, Bitmap.Config.RGB_565);

				surfaceView.setScales(displayScale, this.zoom);
				surfaceView.translate(moveX, moveY);
				surfaceView.bounds = new Rect(0, 0, settings.workspaceWidth, settings.workspaceHeight);
				surfaceView.setOnTouchListener(this);
				surfaceView.bottomLayer = pieceLayer;
				surfaceView.middleLayer = trayRenderer;
				surfaceView.topLayer = overlayLayer;
				surfaceView.board = tray;
				surfaceView.thumbnail = thumbnail;
				surfaceView.overlay = pieceSelector;
				// The surface stays invisible here and is wired to the layers, tray, thumbnail and
				// selector before the make task runs.
				surfaceView.setVisibility(View.INVISIBLE);
				loadTask = new PuzzleMakeTask(this);
				loadTask.execute();
			} catch (OutOfMemoryError e) {
				showLoadError(106);
			} catch (PuzzleException e) {
				showLoadError(e.getErrorCode());
			}
		}
	}

	/**
	 * Returning false keeps the menu closed before loading, after completion or without a tray.
	 * Items follow the tray state the way the toolbar does. show_org appears only when double tap
	 * doesn't already show the original, and the thumbnail items only when double tap doesn't
	 * cycle the thumbnail.
	 */
	@Override
	public boolean onMenuOpened(final int featureId, final Menu menu) {
		if (puzzleOperator != null && puzzleOperator.isComplete() == false && tray != null) {
			if (menu != null) {
				if (tray.isLocked()) {
					menu.findItem(R.id.puzzle_setting_menu).setVisible(true);
					menu.findItem(R.id.store_and_open).setVisible(true);
					menu.findItem(R.id.open_tray).setVisible(true);
					menu.findItem(R.id.close_tray).setVisible(false);
					if (settings.doubleTapAction != 0)
						menu.findItem(R.id.show_org).setVisible(true);
					else
						menu.findItem(R.id.show_org).setVisible(false);
					menu.findItem(R.id.save_and_close).setVisible(true);
					menu.findItem(R.id.take_out_pieces).setVisible(false);
				} else {
					menu.findItem(R.id.puzzle_setting_menu).setVisible(false);
					menu.findItem(R.id.store_and_open).setVisible(false);
					menu.findItem(R.id.open_tray).setVisible(false);
					menu.findItem(R.id.close_tray).setVisible(true);
					menu.findItem(R.id.show_org).setVisible(false);
					menu.findItem(R.id.save_and_close).setVisible(true);
					menu.findItem(R.id.take_out_pieces).setVisible(true);
				}
				if (settings.doubleTapAction == 1) {
					menu.findItem(R.id.show_thumbnail).setVisible(false);
					menu.findItem(R.id.hide_thumbnail).setVisible(false);
				} else if (thumbnail.visible) {
					menu.findItem(R.id.show_thumbnail).setVisible(false);
					menu.findItem(R.id.hide_thumbnail).setVisible(true);
				} else {
					menu.findItem(R.id.show_thumbnail).setVisible(true);
					menu.findItem(R.id.hide_thumbnail).setVisible(false);
				}
				return super.onMenuOpened(featureId, menu);
			}
		}
		return false;
	}
	
	/**
	 * Dialog ids: 5 make failure, 6 unsupported image, 8 leave a new game, 9 leave a saved game,
	 * 10 completion with a save record, 11 help, 12 drop confirmation and 13 the ad proxy notice.
	 * Any other id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case 5:
			return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.dialog_title_error).setMessage(R.string.fail_to_make_puzzle).setCancelable(false)
			.setPositiveButton(R.string.dialog_positive_button, new FinishActivityListener(this)).create();
		case 6:
			return new ImageNotSupportDialog(this);
		case 8:
			return new AlertDialog.Builder(this)
			.setMessage(R.string.return_from_puzzle_dialog)
			.setCancelable(true)
			.setPositiveButton(R.string.drop_and_close_button, new ShowDialogListener(this))
			.setNeutralButton(R.string.save_and_close_button, new SaveClickListener(this))
			.setNegativeButton(R.string.dialog_negative_button, new CancelDialogListener(this))
			.create();
		case 9:
			return new AlertDialog.Builder(this)
			.setMessage(R.string.return_from_puzzle_dialog)
			.setCancelable(true)
			.setPositiveButton(R.string.save_and_close_button, new ResaveClickListener(this))
			.setNegativeButton(R.string.dialog_negative_button, new DismissCancelListener(this))
			.create();
		case 10:
			return new CheckBoxDialog(this, this);
		case 11:
			return new HelpDialog(this, 2);
		case 12:
			return new AlertDialog.Builder(this)
			.setMessage(R.string.confirm_drop_puzzle_dialog)
			.setCancelable(true)
			.setPositiveButton(R.string.exit_button, new ConfirmListener(this))
			.setNegativeButton(R.string.cancel_button, new CancelListener(this))
			.create();
		case 13: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.ok_button, new DismissListener(this));
			builder.setTitle(R.string.ads_proxy_dialog_title);
			builder.setMessage(R.string.ads_proxy_dialog_message);
			return builder.create();
		}
		}
		return null;
	}

	/**
	 * Puzzles under 1000 pieces keep their state in the system bundle with doSave true. For larger
	 * ones only doSave false stays there, and the values go into a new bundle. Either way the
	 * filled bundle is handed to AppInstance, and the temp-save service is started with it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (settings != null) {
			int pieceCount = settings.rowCount * settings.columnCount;
			boolean doSave = pieceCount < 1000;
			outState.putBoolean("doSave", doSave);
			if (doSave == false) outState = new Bundle();
			outState.putParcelable("newPuzzleOperator", puzzleOperator);
			outState.putLong("savedataId", saveDataId);
			outState.putInt("imageOrientation", imageOrientation);
			outState.putInt("windowOrientation", windowOrientation);
			outState.putInt("toolbarPosition", toolbarPosition);
			outState.putParcelable("newThumbnail", thumbnail);
			outState.putFloat("zoom", zoom);
			outState.putFloat("moveX", moveX);
			outState.putFloat("moveY", moveY);
			outState.putBoolean("lockZoom", lockZoom);
			outState.putParcelable("settings", settings);
			outState.putParcelable("settingsEx", settingsEx);
			AppInstance.getInstance().setPendingBundle(outState);
			Intent intent = new Intent(this, TempSaveService.class);
			intent.setAction("com.dalsatro.jigsaroid.intent.ACTION_SAVE_TEMP_DATA");
			startService(intent);
		}
	}

	@Override
	public void openOptionsMenu() {
		Configuration configuration = getResources().getConfiguration();
		// Report a large screen while opening so the menu also opens on extra-large screens
		if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = configuration.screenLayout;
			configuration.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			// The real size class is put back right after the call.
			configuration.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

}
