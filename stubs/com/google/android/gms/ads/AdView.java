// Stand-in for the Google Mobile Ads SDK's banner view (no ad server may be reached here): a
// WebView that shows a local placeholder in place of an ad. Not the SDK's code.
package com.google.android.gms.ads;

import android.content.Context;
import android.webkit.WebView;

public class AdView extends WebView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (adSize.height * density));
    }

    public void loadAd(AdRequest adRequest) {
        loadData("<body style=\"background:#E0E0E0;color:#212121;margin:4px\">Ad " + adUnitId + "</body>",
                "text/html", "utf-8");
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }
}
