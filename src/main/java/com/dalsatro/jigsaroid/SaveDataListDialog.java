/*
 * A dialog that lists saved puzzles through SaveDataAdapter. Each onStart reattaches the adapter,
 * reloads every save from SaveStore and refreshes the info line. Each onStop detaches the adapter
 * and recycles the thumbnails. Tapping a row opens the puzzle activity that matches the save's
 * orientation, passing the save's id. The delete entry in the context menu removes a save and
 * reloads the list. Rows are identified by the SaveRecord stored as each row view's tag.
 */
package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsatro.common.ToastUtils;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleActivity;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleActivityLandscape;
import com.dalsatro.jigsaroid.puzzle2.save.SaveRecord;
import com.dalsatro.jigsaroid.puzzle2.save.SaveStore;

import java.io.File;
import java.util.ArrayList;

final class SaveDataListDialog extends Dialog implements AdapterView.OnItemClickListener {
	private MainActivity mainActivity;
	private SaveDataAdapter adapter;
	private ListView listView;
	private TextView infoText;
	private long selectedId;

	public SaveDataListDialog(MainActivity activity, Context context) {
		super(context);
		this.mainActivity = activity;

		this.setTitle(R.string.save_data_dialog_title);

		// Setting the content view here lets onCreate find the list and info views.
		this.setContentView(R.layout.save_data_list_dialog);
	}

	private void loadList() {
		// Old thumbnails are recycled first because the cache is keyed by position. Otherwise it
		// would pair the new rows with old images.
		this.adapter.recycleBitmaps();
		this.adapter.clear();

		long start = System.currentTimeMillis();

		this.adapter.items = new SaveStore(this.adapter.activity).loadAllSaves();
		// A failed load shows a toast and falls back to an empty list. getCount then returns 0,
		// and getView still has a list to lock on.
		if (this.adapter.items == null) {
			ToastUtils.makeToast(this.adapter.activity.getApplicationContext(), R.string.fail_to_load_savedatalist, Toast.LENGTH_SHORT).show();
			this.adapter.items = new ArrayList<SaveRecord>();
		}

		// load time message (not logged)
		String costMessage = "loadSaveDataList cost:" + (System.currentTimeMillis() - start);

		this.adapter.notifyDataSetChanged();
	}

	private void updateInfoText() {
		if (this.adapter.getCount() == 0) {
			this.infoText.setText(R.string.save_data_dialog_info_nodata);
		} else {
			boolean shortMessage;

			// Apps installed on external storage skip the space check and get the short text.
			if ((mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				shortMessage = false;
			} else {
				shortMessage = false;

				File file = Environment.getDataDirectory();
				StatFs stat = new StatFs(file.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// This is the free space on the data partition in bytes. For example, 100000
				// blocks of 4096 bytes give 409600000, which is below 1073741824 and selects
				// save_data_dialog_info. At or above that value, save_data_dialog_info_short is
				// used.
				long availableSize = availableBlocks * blockSize;

				if (1073741824 > availableSize)
					shortMessage = true;

			}

			if (shortMessage) {
				this.infoText.setText(R.string.save_data_dialog_info);
			} else {
				this.infoText.setText(R.string.save_data_dialog_info_short);
			}
		}
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.delete_item) {
			AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			View view = menuinfo.targetView;
			// The record comes from the tag set by SaveDataAdapter.getView, not from the menu's
			// position.
			this.selectedId = ((SaveRecord) view.getTag()).id;
			// A count of 0 from deleteSave shows the failure toast. The list is reloaded either
			// way.
			if (new SaveStore(this.mainActivity).deleteSave(this.selectedId) == 0) {
				ToastUtils.makeToast(this.mainActivity.getApplicationContext(), R.string.fail_delete_savedata, Toast.LENGTH_SHORT).show();
			}

			this.loadList();
			this.updateInfoText();
		}
		// Returns true for every item, whether handled or not.
		return true;
	}

	@Override
	protected final void onCreate(Bundle b) {
		super.onCreate(b);

		this.listView = this.findViewById(R.id.saveListView);
		this.infoText = this.findViewById(R.id.infoText);

		this.adapter = new SaveDataAdapter(mainActivity, this.mainActivity);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		this.registerForContextMenu(this.listView);
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = this.mainActivity.getMenuInflater();
		inflater.inflate(R.menu.save_list_context_menu, menu);
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		SaveRecord save = (SaveRecord) v.getTag();
		Intent intent = new Intent();
		// A screenOrientation of 1 opens the portrait activity. Any other value opens the
		// landscape one.
		if (save.screenOrientation == 1) {
			intent.setClass(this.mainActivity, NewPuzzleActivity.class);
			intent.putExtra("windowOrientation", 1);
		} else {
			intent.setClass(this.mainActivity, NewPuzzleActivityLandscape.class);
			intent.putExtra("windowOrientation", 2);
		}
		intent.putExtra("loadSave", 2);
		intent.putExtra("saveDataId", save.id);
		intent.putExtra("toolbarPosition", save.toolbarPosition);
		this.mainActivity.startActivity(intent);
		this.dismiss();
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Routing it here sends the dialog's context-menu picks to onContextItemSelected.
		if (featureId == Window.FEATURE_CONTEXT_MENU) {
			return this.onContextItemSelected(item);
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
    protected final void onStart() {
        super.onStart();
        // onStop set the adapter to null, so it is attached again before loading.
        this.listView.setAdapter(this.adapter);
        this.loadList();
        this.updateInfoText();
    }

	@Override
    protected final void onStop() {
        super.onStop();
        // Detaching first stops the list from drawing rows whose bitmaps are recycled on the next
        // line.
        this.listView.setAdapter(null);

        this.adapter.recycleBitmaps();
        this.adapter.clear();
    }
}
