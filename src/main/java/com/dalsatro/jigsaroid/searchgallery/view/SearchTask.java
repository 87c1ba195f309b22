package com.dalsatro.jigsaroid.searchgallery.view;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.dalsatro.jigsaroid.R;
import com.dalsatro.jigsaroid.searchgallery.model.SearchResult;
import com.dalsatro.jigsaroid.searchgallery.thumbnail.ThumbnailLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Searches one page in the background and deals the thumbnail URLs to threadCount ThumbnailLoader
 * threads. It then shows the results or an error. Workers are created in onPreExecute and started
 * only on success.
 */
final class SearchTask extends AsyncTask {
	
	private SearchGalleryActivity activity;
	private int threadCount = 4;
	private ArrayList workers;
	
	SearchTask(SearchGalleryActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Signals all loader threads to stop.
	 */
	public void cancelWorkers() {
		
		if (workers != null) {
			Iterator workerIter = workers.iterator();
			while (workerIter.hasNext()) {
				ThumbnailLoader worker = (ThumbnailLoader)workerIter.next();
				if (worker != null)
					worker.stopTask();
			}
		}
		
	}
	
	/**
	 * Returns a status code: 1 for success, 2 for no network, 7 for no items, or the page loader's
	 * own non-1 status unchanged.
	 */
	protected final Object doInBackground(Object... params) {
		
		if (SearchGalleryActivity.isNetworkAvailable(activity.getApplicationContext())) {
			// Resets the search container
			activity.imageItems = new ArrayList();
			int pageStartIndex = activity.scrollOffset;
			int position = 0;
			// Google search is repeated up to pageSize / 8 times
			// to fill a page.
			for (int i = 0; i < activity.pageSize / 8; i++) {
				// Issue a search request for a page of search results.
				List searchResults = activity.pageLoader.loadPage(pageStartIndex);
				int statusCode = activity.pageLoader.getStatus();
				
				// Bail out on any status other than OK.
				if (statusCode != 1)
					return Integer.valueOf(statusCode);
				
				// Bail out as soon as a page with no items is returned.
				int pageSize = searchResults.size();	
				if (pageSize == 0)
					break;
				// Only the queued thumbnails are trimmed to pageSize. imageItems still receives
				// the whole list.
				if (pageSize > activity.pageSize)
					pageSize = activity.pageSize;
				
				int iterPos = 0;
				int remaining = pageSize;
				
				// This loop hands the thumbnails to the ThumbnailLoader threads.
				do {
					// Deals results in rounds of threadCount, and worker j takes the j-th result
					// of each round. For example, 10 results
					// give rounds of 4, 4 and 2.
					int iterLength;
					if (remaining >= threadCount) 
						iterLength = threadCount;
					else 
						iterLength = remaining;
					remaining -= iterLength;
					
					for (int j = 0; j < iterLength; j++ ) {
						SearchResult result = (SearchResult)searchResults.get(iterPos);
						((ThumbnailLoader)workers.get(j)).enqueue(result.thumbnailUrl, position);
						activity.gallery.addBitmap(activity.loadingImage);
						position++;
						iterPos++;
					}
					
				} while (remaining > 0);
				// The next request starts after the items taken from this one.
				pageStartIndex += pageSize;
				activity.imageItems.addAll(searchResults);
				// Only Google search continues with the next request.
				if (activity.searchTarget != 0)
					break;
			}

			// Advance scrollOffset by one page.
			activity.scrollOffset += activity.pageSize;
			
		    // Checked after scrollOffset has advanced. onPostExecute resets the offset for this
		    // case.
		    if (activity.imageItems.size() == 0) {
		        return Integer.valueOf(7);
		    } 
		    
			return Integer.valueOf(1);
			
		} 
		
		return Integer.valueOf(2);
	}

	/**
	 * After a cancel, onPostExecute does not run, so the workers are stopped here instead.
	 */
	protected final void onCancelled() {
		super.onCancelled();
		cancelWorkers();
	}
	
	/**
	 * Workers start only on success. Codes 9, 10 and 5 hide the reload button, and unknown codes
	 * show the generic search error with reload.
	 */
	protected final void onPostExecute(Object result) {
		
		super.onPostExecute(result);
		int res = ((Integer)result).intValue();
		boolean showReload = true;
		int errorRes = R.string.search_error;

		if (res == 1) {

			// Start the loader threads only if the search was successful.
			for (Iterator iterator = workers.iterator(); iterator.hasNext();) {
				ThumbnailLoader worker = (ThumbnailLoader) iterator.next();
				if (worker != null)
					worker.start();
			}

			activity.updatePageControls();
	        int itemCount = activity.imageItems.size();
	        // imageItems can hold several requests or an untrimmed list, so the count is capped to
	        // one page.
	        if (itemCount > activity.pageSize)
	            itemCount = activity.pageSize;
	        
	        SearchGalleryActivity.updateGalleryLayout(activity, itemCount);
	        activity.scrollView.setVisibility(View.VISIBLE);
	        activity.infoLayout.setVisibility(View.GONE);
			
		} else {
			
	        if (res == 3)
	        	errorRes = R.string.server_error_500;
	        else if (res == 4)
	        	errorRes = R.string.request_timeout_search;
	        else if (res == 2)
	        	errorRes = R.string.unable_network;
	        else if (res == 7) {
	        	errorRes = R.string.no_search_results;
	        	// Reset the scroll offset to its initial value.
	        	activity.scrollOffset = activity.previousScrollOffset;
	        } else if (res == 8)
	        	errorRes = R.string.ssl_error;
	        else if (res == 9) {
	        	errorRes = R.string.fail_connect_server;
	        	showReload = false;
	        } else if (res == 10) {
	        	errorRes = R.string.fail_get_search_result;
	        	showReload = false;
	        } else if (res == 5) {
	        	errorRes = R.string.invalid_responce_format;
	        	showReload = false;
	        }
			
	        activity.infoText.setText(errorRes);
	        activity.scrollView.setVisibility(View.GONE);
	        activity.infoLayout.setVisibility(View.VISIBLE);
	        
	        if (showReload)
	        	activity.reloadButton.setVisibility(View.VISIBLE);
	        else
	        	activity.reloadButton.setVisibility(View.INVISIBLE);
	        
		}
		
		// Dismiss the search dialog, if it's still shown.
		final Handler handler = activity.messageHandler;
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(2));
		
	}
	
	/**
	 * Clears the old bitmaps and builds fresh, unstarted workers before doInBackground runs.
	 * Message 1 shows the search dialog.
	 */
	protected final void onPreExecute() {
		
		super.onPreExecute();
		// Clear all gallery images.
		activity.gallery.recycleAll();
		workers = new ArrayList(threadCount);
		for (int j = 0; j < threadCount; j++)
			workers.add(new ThumbnailLoader(activity.messageHandler));

		// Show the search dialog.
		final Handler handler = activity.messageHandler;
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(1));
		
	}

}
