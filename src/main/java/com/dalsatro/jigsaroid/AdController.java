/*
 * Chooses between two banner ads, an AdMob view taken from the layout and a nend view added to
 * adLayout at runtime, and swaps between them. show() makes adLayout visible, picks a state and
 * passes it to showAd, which makes one view visible and hides the other. The two overrides at the
 * end switch to the other network, based on the stored adState. If the nend view can't be created,
 * nendView stays null and every method skips it, leaving AdMob alone. The activity must already
 * have set a layout that contains the admob and adLayout views.
 */
package com.dalsatro.jigsaroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.a.a.a;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c_2;

import java.util.Locale;

import net.nend.android.NendAdView;

/**
 * バナー広告コントローラー
 *
 */
public final class AdController extends com.google.android.gms.ads.f implements net.nend.android.j {
    private com.google.android.gms.ads.AdView admobView;
    private NendAdView nendView;

    private ViewGroup adLayout;
    /**
     * The last state picked by show(): 1 for AdMob, 2 for nend. showAd never changes it.
     */
    private int adState;

    /**
     * コンストラクタ
     *
     * @param activity 広告の親Activity
     */
    public AdController(Activity activity) {
        this.admobView = activity.findViewById(R.id.admob);
        this.admobView.a(this);

        boolean useNend;
        try {
            this.nendView = new NendAdView(activity.getApplicationContext(), "YOUR_NEND_API_KEY");
            this.adLayout = activity.findViewById(R.id.adLayout);
            this.adLayout.addView(this.nendView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            useNend = true;
        } catch (StackOverflowError e) {
            useNend = false;
        }
        // Every other method checks for a null nendView before it touches nend.
        if (!useNend) {
            this.nendView = null;
        } else {
            this.nendView.a(this);
        }
    }

    private void showAd(int adType) {
        if (adType == 1) {
            if (this.nendView != null) {
                this.nendView.b();
                this.nendView.setVisibility(View.GONE);
            }
            this.admobView.setVisibility(View.VISIBLE);
            // The request extras carry the background and text colours as hex strings with no
            // leading #.
            Bundle extras = new Bundle();
            extras.putString("color_bg","AAAAFF");
            extras.putString("color_text","808080");
            a extra = new a(extras);
            c_2 adRequest = new b_2().a(extra).a();
            this.admobView.a(adRequest);
        } else {
            this.admobView.b();
            this.admobView.setVisibility(View.GONE);
            if (this.nendView != null) {
                this.nendView.setVisibility(View.VISIBLE);
                this.nendView.a();
            }
        }
    }

    /**
     * 表示する
     */
    public final void show() {
        this.adLayout.setVisibility(View.VISIBLE);

        // 日本地域の場合はAdMobとnendの表示割合は0.5 0.5
        // その他の地域の場合は常にAdMob
        if ((!(Locale.getDefault().equals(Locale.JAPANESE)) && !(Locale.getDefault().equals(Locale.JAPAN)))
                || ((float)Math.random() < 0.5f)) {
            // To get the 50/50 split, the default locale must equal ja or ja_JP exactly. Any other
            // locale, such as ja_JP with a variant, always gets AdMob. In Japan, a random value of
            // 0.3 gives state 1 and 0.7 gives state 2.
            this.adState = 1;
        } else {
            this.adState = 2;
        }

        this.showAd(this.adState);
    }

    /**
     * 非表示にする
     */
    public final void hide() {
        if (this.nendView != null) {
            this.nendView.b();
            this.nendView.setVisibility(View.GONE);
        }

        this.admobView.b();
        this.admobView.setVisibility(View.GONE);

        this.adLayout.setVisibility(View.GONE);
    }

    /**
     * 広告をポーズする
     */
    public final void pause() {
        this.admobView.b();
    }

    /**
     * 広告を再開する
     */
    public final void resume() {
        this.admobView.c();
    }

    /**
     * 広告を破棄する
     */
    public final void destroy() {
        this.admobView.a();
    }

    @Override
    public final void a(int errorCode) {
        // failure message (not logged)
        String failMessage = "AdMobView.onAdFailedToLoad code:" + errorCode;
        // Falls back from AdMob to nend only while state 1 is current and a nend view exists.
        // adState stays 1 afterwards.
        if (this.adState == 1 &&  this.nendView != null) {
            this.showAd(2);
        }
    }

    @Override
    public final void f() {
        // Moves from nend back to AdMob, but only while state 2 is current.
        if (this.adState == 2)
            this.showAd(1);
    }
}
