package com.calretix.ScreenON;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Consent and the banner of the main screen. The pause, resume and destroy helpers take null,
 * because MainActivity calls them before any banner exists.
 */
public class AdAdmob {
    // True when the consent says privacy options are required; MainActivity's popup shows its item then.
    public static boolean privacy_menu_visiable = false;
    private static ConsentInformation consentInformation;

    /**
     * Updates the consent, shows the consent form where it is required, then asks MainActivity for
     * its banner. A failed update still asks: afterLoadBanner checks canRequestAds itself.
     */
    public static void AdPrivacy(MainActivity activity) {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    privacy_menu_visiable = consentInformation.getPrivacyOptionsRequirementStatus()
                            == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
                    activity.afterLoadBanner();
                }),
                formError -> activity.afterLoadBanner());
    }

    public static boolean canRequestAds() {
        return consentInformation != null && consentInformation.canRequestAds();
    }

    public static void presentForm(Activity activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {

        });
    }

    public static void initAdmob(Activity activity) {
        MobileAds.initialize(activity);
    }

    /**
     * Puts the banner at the bottom of the main screen and loads it.
     */
    public static AdView loadBanner(Activity activity, String adUnitId) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        ((ViewGroup) activity.findViewById(R.id.ad_container)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static void adPause(AdView adView) {
        if (adView != null) adView.pause();
    }

    public static void adResume(AdView adView) {
        if (adView != null) adView.resume();
    }

    public static void adDestroy(AdView adView) {
        if (adView != null) adView.destroy();
    }
}
