/*
 * Downloads a comma-separated query list on a background thread while a cancelable progress dialog
 * is shown. onPreExecute shows the dialog, doInBackground reads one line from the URL built by
 * QueryUrlBuilder, and onPostExecute splits it into MainActivity.cachedStrings. It then dismisses
 * the dialog and either opens list dialog 4 in mode 3 or shows a failure toast. Cancelling the
 * progress dialog cancels the task.
 */
package com.dalsatro.jigsaroid;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalsatro.common.ToastUtils;
import com.dalsatro.jigsaroid.searchgallery.appengine.QueryUrlBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class QueryListFetchTask extends AsyncTask implements DialogInterface.OnCancelListener {

    private MainActivity activity;
    private ProgressDialog progressDialog;

    QueryListFetchTask(MainActivity activity) {
        super();

        this.progressDialog = null;
        this.activity = activity;
    }

    private static String fetchQueryList() {

        // Stays null on any failure, and onPostExecute treats null as "keep the old cache".
        String queryResultListString = null;

        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            String queryListUrl = QueryUrlBuilder.getQueryListUrl();
            URL httpUrl = new URL(queryListUrl);
            connection = (HttpURLConnection) httpUrl.openConnection();

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first line of the response is read, so the whole list must be on one line.
            queryResultListString = reader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the connection dropped even when the read fails.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return queryResultListString;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchQueryList();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so neither the
        // list dialog nor the toast appears.
        this.cancel(true);
    }

    @Override
    protected void onPostExecute(Object result) {
        String queryResultListString = (String) result;

        // A failed fetch leaves the earlier cachedStrings in place, so a previous list such as
        // "a,b,c" with three items is still shown.
        if (queryResultListString != null) {
            activity.cachedStrings = queryResultListString.split(",");
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // Dismissing can throw IllegalArgumentException if the dialog's window is already
                // gone; that exception is swallowed.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }

        // An empty response splits into one empty string, which has length 1, so it still opens
        // the list.
        if (activity.cachedStrings != null && activity.cachedStrings.length > 0) {
            activity.inputDialog.setItems(activity.cachedStrings);
            activity.inputDialog.mode = 3;
            activity.inputDialog.galleryType = 14;
            activity.showDialog(4);
        } else {
            // キャッシュがない場合、エラーで終わり
            ToastUtils.makeToast(activity.getApplicationContext(), R.string.fail_get_query_list, Toast.LENGTH_SHORT).show();
        }

        this.progressDialog = null;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
    }

}
