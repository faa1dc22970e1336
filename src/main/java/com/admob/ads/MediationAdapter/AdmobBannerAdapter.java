/*
 * Bridges a legacy Google mediation banner custom event to a Google Mobile Ads AdView.
 * requestBannerAd parses the JSON server parameter and maps the requested legacy AdSize to a
 * string key. AmazonAdSize.getGoogleAdSize turns that key into a new-SDK size. The method then
 * builds an AdRequest with test devices and an optional price extra, and starts the load. The
 * class registers itself as the AdView's AdListener, so load results arrive in its own overrides
 * and are forwarded to bannerListener.
 */
package com.admob.ads.MediationAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.quavera.adnetworkmediation.RRAdNetworkMediation;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobBannerAdapter extends AdListener implements CustomEventBanner {


    
    /**
     * Created anew by each requestBannerAd call and passed to the host through onReceivedAd once
     * it has loaded.
     */
    private AdView adView;
    /**
     * Set at the start of each request, before the load begins, so that the load's callbacks reach
     * this listener.
     */
    private CustomEventBannerListener bannerListener;
    private RelativeLayout layout ;
    private String LOG_TAG = "CustomAds";

    /**
     * Detaches this adapter from the AdView, destroys it and drops all references. Every callback checks
     * bannerListener for null, so events that arrive after destroy are ignored.
     */
    @Override
    public void destroy() {
        Log.d(LOG_TAG,"Custom Admob destroy is called");

        if (layout != null) {
            layout.removeAllViews();
        }

        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
        }
        
        adView = null;
        layout = null;
        bannerListener = null;
    }
    
    
    @Override
    public void requestBannerAd (CustomEventBannerListener listener,Activity activity,
                                 String label, String serverParameter, AdSize adSize,
                                 MediationAdRequest request, Object customEventExtra) {

        bannerListener = listener;

        String adUnitId = "";
        String ecpm = "";

        // The keys are read in order, so a missing or malformed "id" leaves both values empty,
        // while a missing "ecpm" keeps the parsed ad unit ID and leaves ecpm empty. Errors are
        // only printed, and the request still goes ahead.
        try {
            JSONObject serverParameterJSON = new JSONObject(serverParameter);

            adUnitId = serverParameterJSON.getString(AdmobConstants.kAdUnitId);
            ecpm = serverParameterJSON.getString(AdmobConstants.kEcpm);
        } catch (JSONException exeption) {
            exeption.printStackTrace();
        }
        
        adView = new AdView(activity);

        // Each branch compares both the width and the height of the legacy size, and the first
        // match wins. For example, a 300x250 request equals IAB_MRECT and becomes "medium", which
        // getGoogleAdSize maps to MEDIUM_RECTANGLE. A size that matches no branch falls back to
        // "banner".
        String inputAdSize = "banner";

        if (adSize.getWidth() == AdSize.BANNER.getWidth() &&
            adSize.getHeight() == AdSize.BANNER.getHeight()){
            inputAdSize = "banner";
        }
        else if(adSize.getWidth() == AdSize.IAB_MRECT.getWidth() &&
                adSize.getHeight() == AdSize.IAB_MRECT.getHeight()) {
            inputAdSize = "medium";
        }
        else if (adSize.getWidth() == AdSize.IAB_BANNER.getWidth() &&
                 adSize.getHeight() == AdSize.IAB_BANNER.getHeight()) {
            inputAdSize = "full";
        }
        else if (adSize.getWidth() == AdSize.IAB_LEADERBOARD.getWidth() &&
                adSize.getHeight() == AdSize.IAB_LEADERBOARD.getHeight()) {
            inputAdSize = "leaderboard";
        }
        else if (adSize.getWidth() == AdSize.SMART_BANNER.getWidth() &&
                 adSize.getHeight() == AdSize.SMART_BANNER.getHeight()) {
            inputAdSize = "smart";
        }
        else {
            inputAdSize = "banner";
        }

        com.google.android.gms.ads.AdSize finalAdSize = AmazonAdSize.getGoogleAdSize(inputAdSize);
        
        adView.setAdSize(finalAdSize);
        adView.setAdUnitId(adUnitId);
        // Registering this object routes the AdView's load, failure and leave-application events
        // into the overrides below.
        adView.setAdListener(this);
        
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setX(0);
        adView.setY(0);
        
        layout = new RelativeLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        
        // Every ID in the mediation instance's _testDevices list is registered, so requests from
        // those devices get test ads.
        for(String i : RRAdNetworkMediation.instance()._testDevices) {
            adRequestBuilder.addTestDevice(i);
        }

        // The price is sent as the "rusd" network extra only when it is non-empty and not "0". For
        // example, {"id":"u","ecpm":"1.5"} sends rusd=1.5, while "0" or a failed parse sends no
        // extras.
        if (ecpm != null && !ecpm.equals("") && !ecpm.equals("0")) {
            Bundle extras = new Bundle();
            extras.putString("rusd", ecpm);


            AdMobExtras networkExtras = new AdMobExtras(extras);
            adRequestBuilder.addNetworkExtras(networkExtras);
        }

        AdRequest adRequest = adRequestBuilder.build();

        Log.d(LOG_TAG," Custom Admob appKey " +adUnitId + " ecpm : " + ecpm +
                " sparam: " + serverParameter);
        
        // Loading is asynchronous, and the outcome comes back through onAdLoaded or
        // onAdFailedToLoad.
        adView.loadAd(adRequest);
    }
    
    
    /**
     * Open and close events are not forwarded to bannerListener.
     */
    public void onAdClosed() {}


    /**
     * errorCode is not passed on, so the host only learns that the load failed.
     */
    public void onAdFailedToLoad(int errorCode) {

        Log.d(LOG_TAG," Custom Admob failed ");

        if (bannerListener != null) {
            bannerListener.onFailedToReceiveAd();
        }
    }
  

    /**
     * Reported to the host as onLeaveApplication when a click takes the user out of the app.
     */
    public void onAdLeftApplication() {
        
        if (bannerListener != null) {
            bannerListener.onLeaveApplication();
        }
    }


    public void onAdOpened() {}

    
    /**
     * Passes the adView built in requestBannerAd itself to the host, which receives that view for
     * display.
     */
    public void onAdLoaded() {
        
        Log.d(LOG_TAG," Custom Admob loaded ");


        if (bannerListener != null) {
            bannerListener.onReceivedAd(adView);
        }
    }
}
