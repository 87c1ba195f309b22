package com.dalsatro.jigsaroid;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a picked image that has no file path from its Uri to a private file off the UI thread,
 * then opens that file with the given orientation. A failed copy opens null, which shows a toast.
 */
final class ImageOrientationTask extends AsyncTask {

    private MainActivity activity;
    private Uri uri;
    private int orientation;

    ImageOrientationTask(MainActivity activity, Uri uri, int orientation) {
        super();
        this.activity = activity;
        this.uri = uri;
        this.orientation = orientation;
    }

    /**
     * Uses its own file name, because the search preview overwrites temp.png.
     */
    private String copyToFile() {
        String fileName = "picked_image";
        String filePath = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            out = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] data = new byte[64 * 1024];
            int bytesRead;
            while ((bytesRead = in.read(data)) != -1) {
                out.write(data, 0, bytesRead);
            }
            out.flush();
            filePath = activity.getFilesDir().getPath() + "/" + fileName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    filePath = null;
                }
            }
        }
        return filePath;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return copyToFile();
    }

    @Override
    protected void onPostExecute(Object result) {
        activity.openImage((String) result, orientation);
    }
}
