/*
 * Shows image search results as a paged thumbnail grid and lets the user page through them with
 * buttons or a slider, preview a result, save it, or start a puzzle from it. onCreate reads the
 * intent extras and builds pageLoader, a result source whose type depends on searchTarget. It then
 * sets up the views and dialogs and calls startSearch, which runs a new SearchTask. Paging changes
 * scrollOffset and previousScrollOffset and then restarts the search. Slider callbacks collect
 * motion into currentPageIndex, and canScroll turns that index into a new scrollOffset. Static
 * helpers take the activity as an argument so listener and handler classes can reach its
 * package-private state.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsatro.jigsaroid.AdController;
import com.dalsatro.jigsaroid.AppInstance;
import com.dalsatro.jigsaroid.PurchaseUtil;
import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.SelectOrientationActivity;
import com.dalsatro.jigsaroid.puzzle.view.PuzzleSettingsActivity;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;
import com.dalsatro.jigsaroid.searchgallery.deviantart.DeviantSearchParams;
import com.dalsatro.jigsaroid.searchgallery.deviantart.DeviantItem;
import com.dalsatro.jigsaroid.searchgallery.flickr.SearchParams;
import com.dalsatro.jigsaroid.searchgallery.api.picasa.PicasaSearchParams;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.BaseSearchSource;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.GroupSource;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.QuerySource;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.SearchSource;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.ThumbnailSource;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.UserSource;
import com.dalsatro.common.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SearchGalleryActivity extends Activity implements View.OnClickListener, ScrollGestureListener {
	/**
	 * Built in onCreate. For searchTarget 0 to 4 it is a BaseSearchSource, UserSource,
	 * SearchSource, GroupSource or QuerySource. For any other target it stays null.
	 * handleLinkAction casts it to the subclass that matches the chosen action.
	 */
	ThumbnailSource pageLoader;
	private String userAgent;
	SearchTask searchTask;
	View scrollView;
	GalleryView gallery;
	ProgressDialog loadingDialog;
	ProgressDialog searchDialog;
	View infoLayout;
	TextView errorText;
	TextView infoText;
	Button reloadButton;
	private Bundle intentExtras;
	List imageItems;
	/**
	 * Set by saveImage to saveDirectory plus the new file name, before the copy is attempted.
	 */
	String savedImagePath;
	MediaScannerConnection mediaScanner;
	Bitmap brokenImage;
	String saveDirectory;
	Bitmap loadingImage;
	SearchResult searchResult;
	private AdController adController;
	SearchGalleryHandler messageHandler;
	
	private SlideControllerView portSlider;
	private SlideControllerView landSlider;

	MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScanListener(this);
	/**
	 * Results per page, read from SearchSettings in onCreate and capped at 30 for searchTarget 2.
	 */
	int pageSize;
	private View portPageButtons;
	private View landPageButtons;
	private ImageButton prevButtonPort;
	private ImageButton nextButtonPort;
	private ImageButton prevButtonLand;
	private ImageButton nextButtonLand;
	private TextView pageText;
	
	private HorizontalScrollView pageScrollView;
	/**
	 * Number of page cells shown in the page strip: 7 on large or bigger screens, 5 otherwise.
	 */
	private int visiblePageCount;
	private TextView pageHighlightView;
	private PageListAdapter pageAdapter;
	private int highlightTextSize;
	/**
	 * Source code from the "q_target" extra: 0 ajax search, 1 picasa, 2 flickr, 3 deviantART, 4
	 * custom search.
	 */
	int searchTarget;
	/**
	 * Zero-based page index in the page strip. The highlight shows it plus one.
	 */
	private int currentPageIndex;
	/**
	 * Set once a slide has moved the strip by at least one step. canScroll then skips its
	 * single-page nudge.
	 */
	private boolean isSliding;
	/**
	 * Sum of slide units in the current direction. It is reset when the direction flips or when a
	 * step of 6 units is applied.
	 */
	private int slideAccumulator;
	/**
	 * scrollOffset as it was before the most recent page change.
	 */
	int previousScrollOffset;
	/**
	 * Result offset used for paging. currentPage() derives the shown page number from it as
	 * ceil(scrollOffset / pageSize).
	 */
	int scrollOffset;
	private TextView targetText;
	
	// picasa
	static final int[] picasaActionIds = {2, 3, 4};

	// flickr
	static final int[] flickrActionIds = {10, 11, 12};

	// deviantART
	static final int[] deviantArtActionIds = {20, 21, 22, 23};

	/**
	 * Divisor that turns slider velocity into slide units. For example, velocity 7 gives ceil(7 /
	 * 5) = 2 units.
	 */
	static final int SLIDE_UNIT_VALUE = 5;

	/**
	 * Ids passed to onCreateDialog. Each must be distinct, because the switch there picks the
	 * dialog by id.
	 */
	static final int DIALOG_IMAGE_PREVIEW = 1;
    static final int DIALOG_CONFIRM_SEARCH_CANCEL = 3;
    static final int DIALOG_PICASA_ACTION = 2;
    static final int DIALOG_FLICKR_ACTION = 4;
    static final int DIALOG_DEVIANTART_ACTION = 5;
	private GalleryTapListener galleryListener = new ResultPreviewListener(this);

    /**
     * Moves the page strip to newIndex and stores it as the current page index, clamped to at most
     * getCount() - visiblePageCount and then to at least 0. For example, with 40 pages and 5
     * visible (44 rows), index 42 is stored as 39.
     */
    private void changeIndex(int newIndex, int duration) {
    	Log.d("TAG", "changeIndex:"+newIndex);
    	if (pageScrollView != null) {
    		pageScrollView.setScrollDuration(duration);
    		pageScrollView.setSelection(newIndex);
    		currentPageIndex = newIndex;
    		if (newIndex >= pageAdapter.getCount() - visiblePageCount) {
    			currentPageIndex = pageAdapter.getCount() - visiblePageCount;
    		}
    		if (currentPageIndex < 0) {
    			currentPageIndex = 0;
    		}
    		// The highlight uses the clamped currentPageIndex, not newIndex, so it never shows a
    		// page past the strip's last start position.
    		updatePageHighlight();
    	}
    }
    
    /**
     * The strip and highlight are shown or hidden together. Only a hide with animation requested
     * fades the highlight from opaque to transparent over 500 ms. fillAfter keeps it transparent
     * after the fade ends.
     */
    private void setPageControlsVisible(boolean visible, boolean animation) {
    	int visibility = visible ? View.VISIBLE : View.INVISIBLE;
    	pageHighlightView.setVisibility(visibility);
    	pageScrollView.setVisibility(visibility);
    	// Clears any earlier fade whose fill-after state would otherwise keep the highlight
    	// transparent after it is shown again.
    	pageHighlightView.clearAnimation();
    	
    	if (animation && !visible) {
	    	AlphaAnimation anim = new AlphaAnimation(1, 0);
	    	anim.setFillAfter(true);
	    	anim.setDuration(500);
	    	pageHighlightView.startAnimation(anim);
    	}
    }
    
	/**
	 * Returns false when there is no active network (null info) or when the active one is not
	 * connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Returns true only if every byte was copied. On any exception it returns false, and dst may
	 * be left partly written. An error while closing dst, whose last bytes are written then, also
	 * returns false; one while closing src is ignored.
	 */
	private static boolean copyFile(File src, File dst) {
        boolean ret = false;
        BufferedInputStream fin = null;
        BufferedOutputStream fout = null;

        try {
            fin = new BufferedInputStream(new FileInputStream(src));
            fout = new BufferedOutputStream(new FileOutputStream(dst));

            // Buffer of 64 KiB. read returns -1 at end of stream, which ends the loop. Only the
            // count actually read is written.
            byte[] data = new byte[65536];
            int size;

            while (true) {
            	size = fin.read(data, 0, data.length);
                if (size < 0) {
                    break;
                }
                fout.write(data, 0, size);
            }

            ret = true;

        } catch (Exception e) {
            e.printStackTrace();

        } finally  {
            if (fin != null) {
                try { fin.close(); } catch (IOException e) {}
            }
            // Closing the buffered output stream flushes its last bytes, so a failure here means
            // the copy may be incomplete.
            if (fout != null) {
                try { fout.close(); } catch (IOException e) { ret = false; }
            }
        }

        return ret;
    }

	/**
	 * Static bridge so helper classes can call the private layoutGallery with an item count.
	 */
	static void updateGalleryLayout(SearchGalleryActivity activity, int count) {
		activity.layoutGallery(count);
	}

	/**
	 * Drops the activity's reference to the scanner connection. onDestroy only disconnects a
	 * non-null one.
	 */
	static void clearMediaScanner(SearchGalleryActivity activity) {
		activity.mediaScanner = null;
	}

	/**
	 * Turns one velocity sample into slide units and moves the strip once 6 units have collected.
	 * Units are ceil(v / 5) for positive v and floor(v / 5) for negative v, so v = 7 gives 2 and v
	 * = -7 gives -2. An integer magnitude of exactly 12 doubles the units and shortens the scroll
	 * to 100 ms: 12 gives 3, doubled to 6, which is an immediate step. A magnitude below 1 adds
	 * nothing.
	 */
	private void applySlide(float velocityY) {
		// A negative product means the new velocity has the opposite sign, so units from the old
		// direction are dropped.
		if (slideAccumulator * velocityY < 0) {
			slideAccumulator = 0;
		}
		int add = (int) (velocityY > 0 ? Math.ceil(velocityY / SLIDE_UNIT_VALUE) : Math.floor(velocityY / SLIDE_UNIT_VALUE));
		int duration = 200;
		int absVal = (int) Math.abs(velocityY);
        if (absVal == 12) {
        	add *= 2;
        	duration = 100;
        } else if (absVal <= 0) {
        	add = 0;
        }
        slideAccumulator += add;
        if (Math.abs(slideAccumulator) >= 6) {
        	isSliding = true;
        	// Integer division truncates toward zero, so 13 units move 2 pages and -7 move 1 page
        	// back. The remainder is dropped by the reset below.
        	changeIndex(currentPageIndex + (slideAccumulator / 6), duration);
    		slideAccumulator = 0;
        }
	}

	// Runs the action chosen in one of the link action dialogs
	// (picasaActionIds, flickrActionIds, deviantArtActionIds).
	static void handleLinkAction(SearchGalleryActivity activity, int action) {
		switch (action) {
			// Ids 2, 11 and 21 open the result's author URL in a viewer.
			case 2:
			case 11:
			case 21: {
				Uri uri = Uri.parse(activity.searchResult.authorUrl);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
			}
			// Case 3 reloads the author's picasa results. The cast requires pageLoader to be a
			// UserSource, so this case only fits searchTarget 1.
			case 3: {
				PicasaSearchParams params = new PicasaSearchParams();
				params.user = activity.searchResult.author;
				params.accessToken = AppInstance.getInstance().authToken;
				((UserSource) activity.pageLoader).setUserParams(params);
				// Restarting at offset 0 makes the new search begin at the first result.
				activity.scrollOffset = 0;
				// The preview dialog is dismissed before the new search starts.
				activity.dismissDialog(DIALOG_IMAGE_PREVIEW);
				activity.startSearch();
				break;
			}
			case 4: {
				PicasaSearchParams params = new PicasaSearchParams();
				params.user = activity.searchResult.author;
				params.album = activity.searchResult.albumId;
				params.accessToken = AppInstance.getInstance().authToken;
				((UserSource) activity.pageLoader).setUserParams(params);
				activity.previousScrollOffset = 0;
				activity.scrollOffset = 0;
				activity.dismissDialog(DIALOG_IMAGE_PREVIEW);
				activity.startSearch();
				break;
			}
			// Ids 10 and 20 open the result's page URL.
			case 10:
			case 20: {
				Uri uri = Uri.parse(activity.searchResult.pageUrl);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
			}
			// Case 12 searches by the result's author as the user id. The cast requires a
			// SearchSource.
			case 12: {
				SearchParams params = new SearchParams();
				params.userId = activity.searchResult.author;
				((SearchSource) activity.pageLoader).setSearchParams(params);
				activity.previousScrollOffset = 0;
				activity.scrollOffset = 0;
				activity.dismissDialog(DIALOG_IMAGE_PREVIEW);
				activity.startSearch();
				break;
			}
			// Case 22 searches by the result's author, and case 23 below by its category. Both
			// require a GroupSource.
			case 22: {
				DeviantSearchParams params = new DeviantSearchParams();
				params.author = activity.searchResult.author;
				activity.previousScrollOffset = 0;
				activity.scrollOffset = 0;
				((GroupSource) activity.pageLoader).setGroupParams(params);
				activity.dismissDialog(DIALOG_IMAGE_PREVIEW);
				activity.startSearch();
				break;
			}
			case 23: {
				DeviantSearchParams params = new DeviantSearchParams();
				// The cast requires searchResult to be a DeviantItem.
				params.category = ((DeviantItem) activity.searchResult).category;
				((GroupSource) activity.pageLoader).setGroupParams(params);
				activity.previousScrollOffset = 0;
				activity.scrollOffset = 0;
				activity.dismissDialog(DIALOG_IMAGE_PREVIEW);
				activity.startSearch();
				break;
			}
			default:
				break;
		}
	}
    
	/**
	 * Text shrinks as the number grows wider. With highlightTextSize 30 px, page 99 is drawn at 30
	 * px, page 100 at 30 * 2 / 3 = 20 px, and page 1000 at 15 px.
	 */
	private void updatePageHighlight() {
		int val = currentPageIndex + 1;
		pageHighlightView.setText(String.valueOf(val));
		
		int size;
		if (val < 100) {
			size = highlightTextSize;
		} else if (val < 1000) {
			size = highlightTextSize * 2 / 3;
		} else {
			size = highlightTextSize / 2;
		}
		// Pixel units match getDimensionPixelSize, which onCreate uses to read highlightTextSize.
		pageHighlightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);		
	}
	
	/**
	 * Fits the grid to the screen width minus 12 px: 3 columns in portrait, 5 otherwise, with each
	 * item width floored. For example, width 480 in portrait gives 468 / 3 = 156 px items, and 20
	 * items need ceil(20 / 3) = 7 rows.
	 */
	private void layoutGallery(int count) {
		int columnCount;
		int itemWidth;

		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		windowWidth -= 12;
        int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        	columnCount = 3;
            itemWidth = (int) FloatMath.floor((float) windowWidth / columnCount);
        } else {
        	columnCount = 5;
            itemWidth = (int) FloatMath.floor((float) windowWidth / columnCount);
        }

		int rowCount = (int) FloatMath.ceil((float) count / columnCount);
		gallery.setGrid(itemWidth, columnCount, rowCount);
	}

	/**
	 * pageLoader.getTotalCount() is used as the total result count. With no results and offset 0,
	 * both button bars are hidden.
	 */
	final void updatePageControls() {
		long count = pageLoader.getTotalCount();	
		if (count == 0 && scrollOffset == 0) {
			portPageButtons.setVisibility(View.GONE);
			landPageButtons.setVisibility(View.GONE);
			
		} else {
			ImageButton prevButton;
			ImageButton nextButton;
			int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
			int adSize = getResources().getDimensionPixelOffset(R.dimen.adview_width);
			// When the ad takes more than 70% of the width, the portrait button bar is used.
			// Otherwise the landscape bar is used. For example, a 320 px ad on a 480 px screen is
			// 0.67, so the landscape bar is chosen.
			if ((float) adSize / windowWidth > 0.7) {
				portPageButtons.setVisibility(View.VISIBLE);
				landPageButtons.setVisibility(View.GONE);
				prevButton = prevButtonPort;
				nextButton = nextButtonPort;
				
			} else {
				portPageButtons.setVisibility(View.GONE);
				landPageButtons.setVisibility(View.VISIBLE);
				prevButton = prevButtonLand;
				nextButton = nextButtonLand;
			}
			
        	// Next stays enabled while scrollOffset is below the total count.
        	if (scrollOffset < count) {
        		nextButton.setEnabled(true);
        	} else {
        		nextButton.setEnabled(false);
        	}

			// Prev is enabled only when scrollOffset exceeds one page, because onClick steps back
			// by two pages.
			if (scrollOffset > pageSize) {
				prevButton.setEnabled(true);
			} else {
				prevButton.setEnabled(false);
			}
			// Page count is rounded up: 95 results at 20 per page give 5 pages.
			int pageCount = (int) FloatMath.ceil((float) count / pageSize);
            int page = currentPage();			
			String pageString;
			// 3: deviantART
			if (searchTarget == 3) {
				pageString = String.format(getString(R.string.page_format_deviantart), page);
				
			} else {				
				pageString = String.format(getString(R.string.page_format), page, pageCount);
			}
            pageText.setText(pageString);

            pageHighlightView.setText(String.valueOf(page));
			pageScrollView.setVisibleCount(visiblePageCount);
            // Replaces the Integer.MAX_VALUE page range that onCreate sets until the real count is
            // known.
            pageAdapter.setPageRange(visiblePageCount, pageCount);
		}
	}

	/**
	 * Rounds up. With pageSize 20, offset 40 gives page 2, 41 gives 3, and 0 gives 0.
	 */
	private int currentPage() {
		return (int) FloatMath.ceil((float) scrollOffset / pageSize);
	}

    /**
     * Stops the previous task's workers, and the task itself if it has not finished, before
     * starting a fresh SearchTask. An AsyncTask instance can be executed only once, so a new one
     * is created each time.
     */
    final void startSearch() {
    	if (searchTask != null) {
    		searchTask.cancelWorkers();
            if (searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            	searchTask.cancel(true);
            }
    	}
        searchTask = (SearchTask) new SearchTask(this).execute();
    }
    
	/**
	 * Ends any slider drag in progress. It is called on pause, focus change, configuration change
	 * and destroy.
	 */
	private void resetSliders() {
		if (landSlider != null) {
			landSlider.stopDragging();
		}
		if (portSlider != null) {
			portSlider.stopDragging();
		}			
	}

	/**
	 * Recycles the gallery's bitmaps and hands temp.png from the app's files directory to
	 * SelectOrientationActivity. The toolbarPosition preference defaults to 1. This activity then
	 * finishes.
	 */
	static void startPuzzle(SearchGalleryActivity activity) {
		activity.gallery.recycleAll();
		String imagePath = activity.getFilesDir().getPath() + "/" + "temp.png";
		Intent intent = new Intent();
		intent.setClass(activity.getApplicationContext(), SelectOrientationActivity.class);
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("imageOrientation", 0);
		intent.putExtra("toolbarPosition",
				activity.getSharedPreferences("NewPuzzleSetting", MODE_PRIVATE).getInt("toolbarPosition", 1));
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Copies temp.png to saveDirectory under a millisecond-timestamp name and returns whether it
	 * succeeded. Message 6 is sent first. A failed copy also sends message 8. A missing temp file
	 * returns false without message 8. Both failures show the missed_save_image toast.
	 */
	static boolean saveImage(SearchGalleryActivity activity) {
		if (activity.messageHandler != null) {
			activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(6));
		}
		String fileName = System.currentTimeMillis() + ".png";
		String tempPath = activity.getFilesDir().getPath() + "/" + "temp.png";
		File tempFile = new File(tempPath);
		activity.savedImagePath = activity.saveDirectory + "/" + fileName;
		boolean saved;
		if (tempFile.isFile()) {
			File dir = new File(activity.saveDirectory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (copyFile(tempFile, new File(activity.saveDirectory, fileName))) {
				saved = true;
				// register the saved image to the media store
				activity.mediaScanner = new MediaScannerConnection(activity.getApplicationContext(), activity.scanClient);
				activity.mediaScanner.connect();
			} else {
				if (activity.messageHandler != null) {
					activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(8));
				}
				saved = false;
			}
		} else {
			saved = false;
		}
		if (!saved) {
			ToastUtils.makeToast(activity.getApplicationContext(), R.string.missed_save_image, Toast.LENGTH_SHORT).show();
		}
		return saved;
	}

	/**
	 * Opens the result's linkUrl in a viewer.
	 */
	static void openImageLink(SearchGalleryActivity activity) {
		Uri uri = Uri.parse(activity.searchResult.linkUrl);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Cancels an unfinished search task, then closes the activity.
	 */
	static void cancelSearchAndFinish(SearchGalleryActivity activity) {
		if (activity.searchTask != null && activity.searchTask.getStatus() != AsyncTask.Status.FINISHED) {
			activity.searchTask.cancel(true);
		}
		activity.finish();
	}
	
	//////////////////////////////////////////////////////////////////
	// interface methods 
	//////////////////////////////////////////////////////////////////
	@Override
	public final boolean canScroll() {
		// finish dragging of slider.
    	if (!isSliding && slideAccumulator != 0) {
    		// When the slider is released without a full step, the page moves one step in the
    		// direction of the leftover units. For example, shown page 4 is index 3, so positive
    		// units give index 4.
    		int newIndex = currentPage() - 1;
    		if (slideAccumulator > 0) {
    			newIndex++;
    		} else {
    			newIndex--;
    		}
    		changeIndex(newIndex, 200);
    	}
    	
		// If the strip index no longer matches the shown page, scrollOffset becomes the start of
		// that page and a search runs. For example, index 4 with pageSize 20 gives 80. The
		// controls always fade out afterwards.
		int shownPage = currentPage();
    	int newIndex = currentPageIndex + 1;
		if (shownPage != newIndex) {
			previousScrollOffset = scrollOffset;
			scrollOffset = pageSize * (newIndex - 1);
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
	        startSearch();
		}
		setPageControlsVisible(false, true);
        
		return true;
	}
    
	/**
	 * Start of a drag. Shows the page controls, aligns the strip index with the shown page, and
	 * clears the slide state before applying the first velocity.
	 */
	@Override
	public final boolean scrollBy(float velocityY) {
		setPageControlsVisible(true, true);
		currentPageIndex = currentPage() - 1;
		isSliding = false;
		slideAccumulator = 0;
		applySlide(velocityY);
		return true;
	}

	/**
	 * Later motion in the same drag, added to the units already collected.
	 */
	@Override
	public final boolean fling(float velocityY) {
		applySlide(velocityY);
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The key action is not checked, so both the down and up events of Back cancel the search
		// and clear searchTask before default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (searchTask != null) {
				searchTask.cancelWorkers();
				if (searchTask.getStatus() != AsyncTask.Status.FINISHED) {
					searchTask.cancel(true);
				}
			}
			searchTask = null;
			
		}
		return super.dispatchKeyEvent(event);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for reading the search options below.
        intentExtras = getIntent().getExtras();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.search_gallery_layout);

        String query = getIntent().getExtras().getString("query");
        searchTarget = intentExtras.getInt("q_target");
        
        // The per-page size also sets the grid size in layoutGallery below.
        pageSize = SearchSettings.getItemCount(getApplicationContext());
        
        // 0: ajax search, 1: picasa, 2: flickr, 3: deviantART, 4: custom search
        if (searchTarget == 0) {
        	pageLoader = new BaseSearchSource(getApplicationContext(), query);
        	
		} else if (searchTarget == 1) {
        	PicasaSearchParams params = new PicasaSearchParams();
        	boolean featured = intentExtras.getBoolean("q_feature", false);
        	if (featured) {
        		params.featured = true;
        		
        	} else {
	        	params.query = query;
	            params.tag = intentExtras.getString("q_tag");
				params.user = intentExtras.getString("q_author");
        	}
			AppInstance appInstance = AppInstance.getInstance();            
            // The access token is attached whether or not the featured listing was chosen.
            params.accessToken = appInstance.authToken;
        	pageLoader = new UserSource(getApplicationContext(), params);
        	
		} else if (searchTarget == 2) {
			SearchParams params = new SearchParams();
        	boolean featured = intentExtras.getBoolean("q_feature", false);
        	if (featured) {
        		params.interestingOnly = true;
        	} else {
	        	params.query = query;
	        	params.tags = intentExtras.getString("q_tag");
	        	params.userId = intentExtras.getString("q_author");
        	}

			pageLoader = new SearchSource(getApplicationContext(), params);
			// Only source 2 caps the page size at 30.
			if (pageSize > 30) {
				pageSize = 30;
			}

        } else if (searchTarget == 3) {
        	DeviantSearchParams params = new DeviantSearchParams();
        	boolean featured = intentExtras.getBoolean("q_feature", false);
        	if (featured) {
        		params.popular = true;
        	} else {
	        	params.query = query;
	        	params.category = intentExtras.getString("q_tag");
	        	params.author = intentExtras.getString("q_author");
        	}

        	pageLoader = new GroupSource(getApplicationContext(), params);
        	
        } else if (searchTarget == 4) {
        	pageLoader = new QuerySource(getApplicationContext(), query);
        }
        
		searchTask = new SearchTask(this);
        messageHandler = new SearchGalleryHandler(this);
        
        
        previousScrollOffset = 0;
        scrollOffset = 0;
        // Saved images go to a folder named after the package on external storage.
        saveDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();

        // If there is no memory for the placeholder bitmaps, a toast is shown and the activity
        // finishes before any view is set up.
        try {
            Resources res = getResources();
            brokenImage = BitmapFactory.decodeResource(res, R.drawable.broken_file);
            loadingImage = BitmapFactory.decodeResource(res, R.drawable.thumbnail_loading);
        } catch (OutOfMemoryError oom) {
	        	ToastUtils.makeToast(getApplicationContext(), R.string.outofmemory_to_finish, Toast.LENGTH_SHORT).show();
	        	finish();
	        	return;
        }
        userAgent = (new WebView(this)).getSettings().getUserAgentString();

        targetText = findViewById(R.id.targetText);
        // Stays 0 for an unknown target, so the layout's own text is kept.
        int targetStringId = 0;
    	switch (searchTarget) {
    		case 0:
    			targetStringId = R.string.target_ajax_search;
    			break;
    		case 1:
    			targetStringId = R.string.target_picasa;
    			break;
    		case 2:
    			targetStringId = R.string.target_flicker;
    			break;
    		case 3:
    			targetStringId = R.string.target_deviantart;
    			break;
    		case 4:
    			targetStringId = R.string.target_custom_search;
    			break;
    	}
    	if (targetStringId > 0) {
    		targetText.setText(targetStringId);
    	}
    	        
        scrollView = findViewById(R.id.scrollView);
        gallery = findViewById(R.id.galleryView);

        portPageButtons = findViewById(R.id.pageButtonLayoutPort);
        landPageButtons = findViewById(R.id.pageButtonLayoutLand);
        prevButtonPort = findViewById(R.id.prevButtonP);
        prevButtonPort.setOnClickListener(this);
        nextButtonPort = findViewById(R.id.nextButtonP);
        nextButtonPort.setOnClickListener(this);
        prevButtonLand = findViewById(R.id.prevButtonL);
        prevButtonLand.setOnClickListener(this);
        nextButtonLand = findViewById(R.id.nextButtonL);
        nextButtonLand.setOnClickListener(this);
        pageText = findViewById(R.id.pageText);

        // The loading dialog cannot be dismissed by the user. The search dialog can, and
        // cancelling it goes to DialogCancelListener.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        searchDialog = new ProgressDialog(this);
        searchDialog.setMessage(getString(R.string.progress_searching));
        searchDialog.setCancelable(true);
        searchDialog.setOnCancelListener(new DialogCancelListener(this));

        gallery.setListener(galleryListener);
		// Sizes the grid for one full page of items.
		layoutGallery(pageSize);

		scrollView.setVisibility(View.VISIBLE);
        infoLayout = findViewById(R.id.infoTextLayout);
        infoText = findViewById(R.id.infoText);
        infoLayout.setVisibility(View.GONE);
        reloadButton = findViewById(R.id.reloadButton);
        reloadButton.setOnClickListener(this);

    	adController = new AdController(this);
    	
		Resources res = getResources();
		portSlider = findViewById(R.id.slideControllerP);
        portSlider.setImage(BitmapFactory.decodeResource(res, R.drawable.slider_handle));
        // Each slider reports drags to this activity through its ScrollGestureListener methods.
        portSlider.setDragListener(new Handler(), this);
        portSlider.setFastMode();
        landSlider = findViewById(R.id.slideControllerL);
        landSlider.setImage(BitmapFactory.decodeResource(res, R.drawable.slider_handle));
        landSlider.setDragListener(new Handler(), this);
        landSlider.setFastMode();
        // Masks out the screen size bucket to choose the number of strip cells.
        int size = getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// 5 pages for normal, 7 pages for large screen
		visiblePageCount = (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? 7 : 5;
        pageAdapter = new PageListAdapter(this);
        pageAdapter.setPageRange(visiblePageCount, Integer.MAX_VALUE);
        pageScrollView = findViewById(R.id.pageScrollView);
        pageScrollView.setBaseAdapter(pageAdapter);
    	pageHighlightView = findViewById(R.id.pageHilightView);
    	highlightTextSize = getResources().getDimensionPixelSize(R.dimen.page_hilight_text_size);
    	// The highlight starts at page 1 (index 0), and the controls start hidden without
    	// animation.
    	updatePageHighlight();
    	setPageControlsVisible(false, false);

    	// Runs the first search for the page at offset 0.
    	startSearch();

    }

	/**
	 * Builds each dialog by id. Builder.show() both creates and displays the dialog, and the
	 * result is returned. Unknown ids fall back to the default implementation.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id) {
	    	case DIALOG_IMAGE_PREVIEW:
	    		dialog = new ImagePreviewDialog(this, this);
	    		break;
	    		
	    	case DIALOG_PICASA_ACTION:
                AlertDialog.Builder picasaDialogBuilder = new AlertDialog.Builder(this);
                picasaDialogBuilder.setTitle(R.string.select_action);
                picasaDialogBuilder
	            	.setItems(getResources().getTextArray(R.array.picasa_lick_action_list),
	            			new PicasaActionListener(this));
                dialog = picasaDialogBuilder.show();
	    		break;

	    	case DIALOG_DEVIANTART_ACTION:
                AlertDialog.Builder deviantArtDialogBuilder = new AlertDialog.Builder(this);
                deviantArtDialogBuilder.setTitle(R.string.select_action);
                deviantArtDialogBuilder
	            	.setItems(getResources().getTextArray(R.array.deviantart_link_action_list),
	            			new DeviantArtActionListener(this));
                dialog = deviantArtDialogBuilder.show();
	    		break;

	    	case DIALOG_FLICKR_ACTION:
                AlertDialog.Builder flickrDialogBuilder = new AlertDialog.Builder(this);
                flickrDialogBuilder.setTitle(R.string.select_action);
                flickrDialogBuilder
	            	.setItems(getResources().getTextArray(R.array.flickr_lick_action_list),
	            			new FlickrActionListener(this));
                dialog = flickrDialogBuilder.show();
	    		break;

	    	case DIALOG_CONFIRM_SEARCH_CANCEL:
                AlertDialog.Builder searchCancelDialogBuilder = new AlertDialog.Builder(this);
                searchCancelDialogBuilder.setTitle(R.string.dialog_title_check);
                searchCancelDialogBuilder.setMessage(R.string.confirm_stop_search);
                searchCancelDialogBuilder.setPositiveButton(R.string.yes_button, new StopSearchListener(this));
                searchCancelDialogBuilder.setNegativeButton(R.string.no_button, new CancelDialogListener(this));
                dialog = searchCancelDialogBuilder.show();
	    		break;

	    	default:
	    		dialog = super.onCreateDialog(id);
	    		break;
    	}
    	return dialog;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_gallery_menu, menu);
        return true;
    }

	/**
	 * The ad controller is destroyed first. Later steps run inside a try block, so a null field or
	 * a failed unbind stops the remaining cleanup without an error. For example, a null imageItems
	 * skips the scanner disconnect.
	 */
	@Override
	protected void onDestroy() {
    	if (adController != null) {
    		adController.destroy();
    	}
		super.onDestroy();	
        resetSliders();
        try {
	        brokenImage.recycle();
	        brokenImage = null;
	        loadingImage.recycle();
	        loadingImage = null;
	        gallery.recycleAll();
	
	        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
	        	searchTask.cancelWorkers();
	        	searchTask.cancel(true);
	        }
	        searchTask = null;
	
	        messageHandler = null;
	        imageItems.clear();
	        imageItems = null;
	
	    	if (mediaScanner != null) {
	        	mediaScanner.disconnect();
	            unbindService(mediaScanner);
	            mediaScanner = null;
	    	}
	        scanClient = null;
	        loadingDialog = null;
	    	adController.destroy();

        } catch (NullPointerException ne) {
        	
        } catch (IllegalArgumentException ie) {
        	
        }
    }
	
	/**
	 * The puzzle settings item opens PuzzleSettingsActivity. Any other item goes to the
	 * superclass's onOptionsItemSelected.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.puzzle_setting_menu:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PuzzleSettingsActivity.class);
		        startActivity(intent);
				return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * The ad controller is paused and any slider drag is ended while the activity is in the
	 * background.
	 */
	@Override
	protected void onPause() {
		adController.pause();
		super.onPause();
		resetSliders();
	}

	/**
	 * Refreshes the page controls, and shows ads only when PurchaseUtil reports no purchase.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		adController.resume();
    	updatePageControls();
    	
    	if (PurchaseUtil.isPurchased()) {
    		adController.hide();
    	} else {
    		adController.show();
    	}
	}

	/**
	 * Re-lays out the grid, since the column count depends on orientation, picks the button bar
	 * again for the new width, and hides the strip.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resetSliders();
		layoutGallery(pageSize);
        updatePageControls();
    	setPageControlsVisible(false, false);
	}

	/**
	 * Losing or gaining focus ends any slider drag.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		resetSliders();
	}

    @Override
    public void onClick(View v) {
    	// Prev steps back two page sizes, clamped at 0. For example, pageSize 20 and offset 60
    	// give 20.
    	if (v == prevButtonPort || v == prevButtonLand) {
			previousScrollOffset = scrollOffset;
    		scrollOffset -= pageSize * 2;
    		if (scrollOffset < 0) {
    			scrollOffset = 0;
    		}
            startSearch();
    	} else if (v == nextButtonPort || v == nextButtonLand) {
    		scrollView.scrollTo(0, 0);
            startSearch();
    	} else if (v == reloadButton) {
            startSearch();
    	}
    }
}
