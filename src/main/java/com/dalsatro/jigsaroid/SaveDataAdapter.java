/*
 * A list adapter for saved puzzles. Its rows come from the items list that SaveDataListDialog
 * assigns, not from ArrayAdapter's own storage. getView binds each SaveRecord to a row, decodes
 * its thumbnail bytes and caches the bitmap through a SoftReference keyed by position.
 * recycleBitmaps frees those bitmaps and empties both the cache and items. Both methods lock on
 * items.
 */
package com.dalsatro.jigsaroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalsatro.jigsaroid.puzzle2.save.SaveRecord;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

final class SaveDataAdapter extends ArrayAdapter {
	final MainActivity activity;
	/**
	 * Assigned from outside. getCount and getItem treat null as an empty list.
	 */
	ArrayList items;
	private LayoutInflater inflater;
	private String infoFormat;
	/**
	 * Maps a row position to a SoftReference of its decoded thumbnail. The garbage collector can
	 * empty an entry, and the thumbnail is then decoded again.
	 */
	private HashMap bitmapCache;

	public SaveDataAdapter(MainActivity activity, Context context) {
		super(context, 0);
		this.activity = activity;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.infoFormat = activity.getString(R.string.save_data_info);

		bitmapCache = new HashMap();
	}

	public final void recycleBitmaps() {
		if (null != this.items) {
            synchronized (this.items) {
                int size = this.items.size();

                // Only positions below the item count are recycled, because the loop walks 0 to
                // size - 1 before the whole map is cleared.
                for (int i = 0; i < size; i++) {
                    SoftReference ref = (SoftReference) this.bitmapCache.get(i);
                    if (null != ref) {
                        Bitmap bitmap = (Bitmap) ref.get();

                        if (null != bitmap)
                            bitmap.recycle();
                    }
                }

                this.bitmapCache.clear();
                this.items.clear();
            }
		}
	}

	@Override
	public final int getCount() {
		if (null != items)
			return items.size();
		else
			return 0;
	}

	@Override
	public final Object getItem(int position) {
        return (null != items && items.size() > position) ? items.get(position) : null;
    }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The holder is local to each call. The row's tag holds the SaveRecord instead, which
        // SaveDataListDialog reads on click and on delete.
        SaveDataViewHolder holder = new SaveDataViewHolder(this);

        if (convertView == null)
			view = this.inflater.inflate(R.layout.save_list_item, parent, false);
		else
			view = convertView;

		holder.thumbnail = view.findViewById(R.id.saveThumbnail);
		holder.infoText = view.findViewById(R.id.saveInfo);
		holder.timestampText = view.findViewById(R.id.saveTimestamp);

        synchronized (items) {
            if (position < items.size()) {
                SaveRecord save = (SaveRecord) items.get(position);
                Bitmap bmp = null;
                SoftReference ref = (SoftReference) this.bitmapCache.get(position);

                if (null != ref)
                    bmp = (Bitmap) ref.get();

                // On an OutOfMemoryError or a null decode, retries with inSampleSize 2, 3 and then
                // 4. A sample size of 2 returns each side at half size.
                if (null == bmp && null != save.thumbnailBmp) {
                    int scale;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 1;
                    scale = 1;
                    do {
                        opts.inSampleSize = scale;
                        try {
                            bmp = BitmapFactory.decodeByteArray(save.thumbnailBmp, 0, save.thumbnailBmp.length, opts);
                        } catch (OutOfMemoryError e) {
                            // failure message (not logged)
                            String oomMessage = "OOM at SavaDataAdapter.getView. scale:" + scale;
                        }
                        scale++;
                    } while (scale <= 4 && bmp == null);
                }
                if (null != bmp) {
                    this.bitmapCache.put(position, new SoftReference(bmp));
                } else {
                    this.bitmapCache.remove(position);
                    bmp = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.broken_file);
                }

                // A 6 by 8 save with a freePieceCount of 10 passes 6, 8, 48 and 10 to the format
                // string.
                holder.infoText.setText(String.format(this.infoFormat, save.rowCount, save.columnCount,
                        save.rowCount * save.columnCount, save.freePieceCount));
                holder.thumbnail.setImageBitmap(bmp);

                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                holder.timestampText.setText(df.format(new Date(save.timestamp)));

                view.setTag(save);
                return view;
            } else {
                return view;
            }
        }
    }
}
