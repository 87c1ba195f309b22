/*
 * Shows the app's about screen. onCreate inflates the layout, gives the rate button its own
 * listener and sends the tweet and app buttons through onClick. It then hides some buttons by API
 * level and locale and fills in the version name. onClick either builds a tweet through
 * shareOnTwitter or opens the clicked button's URI string resource with ACTION_VIEW. The button
 * fields are assigned only in onCreate, so onClick relies on onCreate having run first.
 */
package com.dalsatro.jigsaroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public final class AboutDialog extends Dialog implements View.OnClickListener {

    /**
     * Set from the constructor and read directly by RateAppClickListener to start its intent, so
     * it stays package-visible.
     */
    Context context;
    private Button tweetButton;
    private ImageButton jigsaroidButton;
    private ImageButton nocinociButton;
    private ImageButton decodecoButton;
    private ImageButton blanklockButton;
    private ImageButton wifirabiButton;
    private ImageButton bluetoothbearButton;
    private ImageButton volumedogButton;
    private ImageButton threegmonkeyButton;
    private ImageButton remotecameraButton;

    /**
     * Creates a dialog with the given context
     * @param context the context in which the dialog will show
     */
    protected AboutDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Joins the tweet message and the store URL with a newline, URL-encodes the result and puts it
     * into the placeholder of the tweet URL format string before opening it with ACTION_VIEW; if
     * encoding throws, the placeholder gets an empty message.
     */
    public static void shareOnTwitter(Context context) {
        String message = "";
        try {
            message = URLEncoder.encode(context.getString(R.string.tweet_message) + "\n"
                    + context.getString(R.string.play_app_url), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        String url = String.format(context.getString(R.string.tweet_app_url_format), message);
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Android needs FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that is
        // not an Activity, so the flag keeps this static helper usable with any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public final void onClick(View v) {

        // Views are matched by identity against the fields assigned in onCreate; only the ten
        // views given this listener there can reach this method.
        if (v == tweetButton) {
            shareOnTwitter(context);
        } else {
            // Each app button maps to exactly one string resource holding the URI to open.
            int uri_id = 0;
            if (v == jigsaroidButton) {
                uri_id = R.string.jigsaroid_uri;
            } else if (v == nocinociButton) {
                uri_id = R.string.nocinoci_uri;
            } else if (v == decodecoButton) {
                uri_id = R.string.decodeco_uri;
            } else if (v == blanklockButton) {
                uri_id = R.string.blanklock_uri;
            } else if (v == wifirabiButton) {
                uri_id = R.string.wifirabi_uri;
            } else if (v == bluetoothbearButton) {
                uri_id = R.string.bluetoothbear_uri;
            } else if (v == volumedogButton) {
                uri_id = R.string.volumedog_uri;
            } else if (v == threegmonkeyButton) {
                uri_id = R.string.threegmonkey_uri;
            } else if (v == remotecameraButton) {
                uri_id = R.string.remotecamera_uri;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(context.getString(uri_id)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws, so these steps
        // keep this order.
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_dialog);

        // The rate button gets its own listener, so its clicks never reach onClick.
        findViewById(R.id.rateAppButton).setOnClickListener(new RateAppClickListener(this));

        tweetButton = findViewById(R.id.tweetButton);
        jigsaroidButton = findViewById(R.id.jigsaroidButton);
        nocinociButton = findViewById(R.id.nocinociButton);
        decodecoButton = findViewById(R.id.decodecoButton);
        blanklockButton = findViewById(R.id.blanklockButton);
        wifirabiButton = findViewById(R.id.wifirabiButton);
        bluetoothbearButton = findViewById(R.id.bluetoothbearButton);
        volumedogButton = findViewById(R.id.volumedogButton);
        threegmonkeyButton = findViewById(R.id.threegmonkeyButton);
        remotecameraButton = findViewById(R.id.remotecameraButton);

        // All ten views share this listener, and onClick tells them apart by reference.
        tweetButton.setOnClickListener(this);
        jigsaroidButton.setOnClickListener(this);
        nocinociButton.setOnClickListener(this);
        decodecoButton.setOnClickListener(this);
        blanklockButton.setOnClickListener(this);
        wifirabiButton.setOnClickListener(this);
        bluetoothbearButton.setOnClickListener(this);
        volumedogButton.setOnClickListener(this);
        threegmonkeyButton.setOnClickListener(this);
        remotecameraButton.setOnClickListener(this);

        // Hidden on every device, before and regardless of the version and locale checks below.
        jigsaroidButton.setVisibility(View.GONE);

        // hidden before Android 2.3 (API 9)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            threegmonkeyButton.setVisibility(View.GONE);
        }

        // hidden before Android 4.0 (API 14)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            remotecameraButton.setVisibility(View.GONE);
        }

        // these apps are shown only for the Japanese locale
        if (!Locale.getDefault().equals(Locale.JAPANESE) && !Locale.getDefault().equals(Locale.JAPAN)) {
            decodecoButton.setVisibility(View.GONE);
            blanklockButton.setVisibility(View.GONE);
        }

        TextView version = findViewById(R.id.versionName);
        // The version label is filled on each onCreate from AppInstance.
        version.setText(AppInstance.getAppVersionName());
    }

}
