/*
 * Full-screen preview of the search result currently held by SearchGalleryActivity. onCreate binds
 * the views and wires the button, cancel and info listeners. Each onStart disables OK and Save,
 * fills the info area according to searchTarget, and, if the network is available, starts a
 * WebBitmapLoader whose callback is a PreviewLoadTask; otherwise it shows a network error.
 * syncLock is shared with ImagePreviewCancelListener so cancelling and starting the loader do not
 * interleave. onStop clears the preview, recycles the held bitmap and cancels a running
 * author-icon download.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsatro.common.BitmapLoaderThread;
import com.dalsatro.common.WebBitmapLoader;
import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.searchgallery.deviantart.DeviantItem;

final class ImagePreviewDialog extends Dialog {

	final SearchGalleryActivity activity;
	/**
	 * A new loader is created on each onStart that has a result and a network.
	 */
	BitmapLoaderThread imageLoader;
	
	Bitmap bitmap;
	
	/** Guards access to the imageLoader. */
	Object syncLock = new Object();
	
	ImageView previewImage;
	ProgressBar progressBar;
	private TextView messageText;
	private TextView contentInfoText;
	private TextView urlInfoText;
	private TextView optionalInfoText;
	private View infoLayout;
	private ImageView authorThumbnail;
	private WebView authorWebView;
	/**
	 * Author-icon download used for targets 1 and 2; replaced on each call to loadAuthorImage.
	 */
	private BitmapDownloadTask loadTask;
	View okButton;
	View saveButton;
	
	public ImagePreviewDialog(SearchGalleryActivity galleryActivity, Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.activity = galleryActivity;
	}
	
	/**
	 * The old icon is cleared first so it doesn't stay visible while the new download runs. The
	 * WebView is hidden because targets 3 and up use it instead of the thumbnail.
	 */
	private void loadAuthorImage() {
		
		// To make sure the previously loaded image get cleared
		// before we start a new AsyncTask which downloads
		// a new image.
		authorThumbnail.setImageBitmap(null);
		authorThumbnail.setVisibility(View.VISIBLE);
		authorWebView.setVisibility(View.GONE);
		
		loadTask = new BitmapDownloadTask(activity, authorThumbnail);
		loadTask.execute(new String[]{activity.searchResult.authorIconUrl});
		
	}
	
	final void showError(int error) {
		
		// Codes 1 to 5 each choose a message; any other code keeps this generic one. For example,
		// showError(5) with searchTarget 2 gives request_timeout_image_api.
		int errorRes = R.string.bitmapgetter_error;
		// Force the image to not be shown.
		previewImage.setVisibility(View.GONE);
		messageText.setVisibility(View.VISIBLE);
		switch (error) {
		case 1:
			errorRes = R.string.unable_network;
			break;
		case 2:
			if (activity.searchTarget == 0)
				errorRes = R.string.server_error_400_image_gas;
			else
				errorRes = R.string.server_error_400_image_api;
			break;
		case 3:
			errorRes = R.string.server_error_500;
			break;
		case 4:
			errorRes = R.string.oom_when_httprequest;
			break;
		case 5:
			if (activity.searchTarget == 0) {
				errorRes = R.string.request_timeout_image_gas;
			} else {
				errorRes = R.string.request_timeout_image_api;
			}
			break;
		}
		if (errorRes > 0)
			messageText.setText(errorRes);
		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview_dialog);
		setCancelable(true);
		previewImage = findViewById(R.id.previewImage);
		messageText = findViewById(R.id.messageText);
		progressBar = findViewById(R.id.progressBar);
		contentInfoText = findViewById(R.id.contentInfoText);
		urlInfoText = findViewById(R.id.urlInfoText);
		optionalInfoText = findViewById(R.id.optionalInfoText);
		infoLayout = findViewById(R.id.infoLayout);
		infoLayout.setOnClickListener(new OptionsClickListener(this));
		authorThumbnail = findViewById(R.id.authorThumbnail);
		authorWebView = findViewById(R.id.authorThumbnaiWV);
		authorWebView.setBackgroundColor(Color.BLACK);
		okButton = findViewById(R.id.okButton);
		okButton.setOnClickListener(new DismissApplyListener(this));
		saveButton = findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new SaveClickListener(this));
		View button = findViewById(R.id.cancelButton);
		button.setOnClickListener(new CancelClickListener(this));
		// The activity's errorText is pointed at a view inside this dialog's layout.
		activity.errorText = findViewById(R.id.infoText);
		setOnCancelListener(new ImagePreviewCancelListener(this));
	}
	
	protected void onStart() {
		
		super.onStart();
		// Disable the buttons by default.
		okButton.setEnabled(false);
		saveButton.setEnabled(false);
		
		// With no result, only the info area is hidden and no loader is started.
		if (activity.searchResult == null) {
			infoLayout.setVisibility(View.INVISIBLE);
		} else {
			infoLayout.setVisibility(View.VISIBLE);
		
			if (activity.searchTarget == 0) { 
				SpannableString spanString = new SpannableString(activity.searchResult.displayUrl);
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
				urlInfoText.setText(spanString);
				contentInfoText.setText(activity.searchResult.content);
				optionalInfoText.setVisibility(View.GONE);
				authorThumbnail.setVisibility(View.GONE);
				authorWebView.setVisibility(View.GONE);
			} else if (activity.searchTarget == 1) {
				
				String urlText = String.format(activity.getString(R.string.picasa_url_info_format),
						activity.searchResult.authorName);
				urlInfoText.setText(urlText);
				String contentText = String.format(activity.getString(R.string.picasa_content_info_format),
						activity.searchResult.title);
				contentInfoText.setText(contentText);
				optionalInfoText.setVisibility(View.GONE);
				loadAuthorImage();
				
			} else if (activity.searchTarget == 2) {
				
				String urlText = String.format(activity.getString(R.string.flickr_url_info_format),
						activity.searchResult.authorName);
				urlInfoText.setText(urlText);
				String contentText = String.format(activity.getString(R.string.flickr_content_info_format),
						activity.searchResult.title);
				contentInfoText.setText(contentText);
				optionalInfoText.setVisibility(View.GONE);
				loadAuthorImage();
				
			} else if (activity.searchTarget == 3) {
				
				// This cast needs searchResult to be a DeviantItem whenever searchTarget is 3.
				DeviantItem item = (DeviantItem)activity.searchResult;
				String contentInfo = String.format(activity.getString(R.string.deviantart_content_info_format), item.title);
				String urlInfo = String.format(activity.getString(R.string.deviantart_url_info_format), item.authorName);
				String copyrightInfo = String.format(activity.getString(R.string.deviantart_copyright_format), item.copyright);
				
				contentInfoText.setText(contentInfo);
				urlInfoText.setText(urlInfo);
				optionalInfoText.setText(copyrightInfo);
				optionalInfoText.setVisibility(View.VISIBLE);
				authorThumbnail.setVisibility(View.GONE);
				authorWebView.setVisibility(View.VISIBLE);
				authorWebView.loadUrl(activity.searchResult.authorIconUrl);
				
			} else if (activity.searchTarget == 4) {
				
				SpannableString urlInfo = new SpannableString(activity.searchResult.displayUrl);
				urlInfo.setSpan(new UnderlineSpan(), 0, urlInfo.length(), 0);
				urlInfoText.setText(urlInfo);
				contentInfoText.setText(activity.searchResult.content);
				optionalInfoText.setVisibility(View.GONE);
				authorThumbnail.setVisibility(View.GONE);
				authorWebView.setVisibility(View.GONE);
			}
			
			// The window's visible frame is handed to the loader as the size of the area the
			// preview can fill.
			Rect displayFrame = new Rect();
			previewImage.getWindowVisibleDisplayFrame(displayFrame);
			previewImage.setVisibility(View.VISIBLE);	
			messageText.setVisibility(View.GONE);
			
			// Load the image for preview.
			if (SearchGalleryActivity.isNetworkAvailable(activity.getApplicationContext())) {
				
				// The bar spins with no known progress until the loader reports back.
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(true);
				
				imageLoader = new WebBitmapLoader(
					activity.getApplicationContext(), 
					activity.messageHandler, 
					activity.searchResult.imageUrl, 
					
					// Pass on the dimension of the displayable area
					displayFrame.width(), 
					displayFrame.height(),
					
					activity.searchResult.imageWidth, 
					activity.searchResult.imageHeight,
					activity.getApplicationContext());
				
				// The callback is set and the thread started under syncLock, the lock
				// ImagePreviewCancelListener takes before cancelling the loader.
				synchronized (syncLock) {
					imageLoader.setCallback(new PreviewLoadTask(this));
					imageLoader.start();
				}
				
			} else {
				// Code 1 selects the no-network message.
				showError(1);
			}
		}
	}

	protected void onStop() {
		
		super.onStop();
		
		// Clean up view and bitmap
		previewImage.setImageBitmap(null);
		// The view is emptied first so it never draws a bitmap after it has been recycled.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		
		// cancel(true) interrupts the download, and onPostExecute then is not called, so no icon
		// is set after the dialog stops.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		
	}
}
