/*
 * Supplies the page-number rows of the page list. getCount adds blank padding rows of half a
 * window on each side of the real pages. getView reuses row views through a PageItemHolder tag and
 * shows a number only outside that padding. setPageRange sets the range and tells the list to
 * redraw.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalsatro.jigsaroid.R;

public final class PageListAdapter extends BaseAdapter {
    /**
     * Set to the holder of whichever row getView bound last.
     */
    private static PageItemHolder currentHolder;
    private int pageStart;
    private int pageWindow;
    private int textSize;

    public PageListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        pageStart = 0;
        textSize = context.getResources().getDimensionPixelSize(R.dimen.pagelist_text_size);
    }

    private LayoutInflater inflater;
    
    public int getCount() {
        // Example: pageWindow 5 and pageStart 10 give 5 + 10 - 1 = 14 rows.
        return pageWindow + pageStart - 1;
    }
    
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.pagelist_item, null);
            currentHolder = new PageItemHolder();
            currentHolder.pageText = view.findViewById(R.id.pageItem);
            view.setTag(currentHolder);
        } else {
            view = convertView;
            currentHolder = (PageItemHolder) view.getTag();
        }
        
        // The size shrinks with the row position, not the shown number: full below 100, two thirds
        // below 1000, half from then on.
        int textSize = position < 100 ? this.textSize : 
        	position < 1000 ? this.textSize * 2 / 3 : this.textSize / 2;
        
        // With pageWindow 5 and 14 rows, half is 2, so rows 2 to 11 show labels 1 to 10 and the
        // padding rows stay invisible but keep their space.
        if (position >= pageWindow / 2 && position < getCount() - pageWindow / 2) {
	        currentHolder.pageText.setVisibility(View.VISIBLE);
	        currentHolder.pageText.setText(String.valueOf(position - pageWindow / 2 + 1));
	    	// textSize is in pixels, so the pixel unit keeps it from being scaled again.
	    	currentHolder.pageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else {
        	currentHolder.pageText.setVisibility(View.INVISIBLE);
        }
        
        return view;
        
	}
    
    /**
     * Sets the page range to use.
     */
    public void setPageRange(int pageWindow, int pageStart) {
    	this.pageWindow = pageWindow;
    	this.pageStart = pageStart;
    	// Without this notification the list would keep the old row count.
    	notifyDataSetChanged();
    }
    
}
