/*
 * Bridges a legacy Google mediation interstitial custom event to a Google Mobile Ads
 * InterstitialAd. requestInterstitialAd parses the JSON server parameter, creates the ad with this
 * object as its AdListener, adds test devices and an optional price extra, and starts the load.
 * The resulting events are forwarded to interstitialListener. showInterstitial displays the ad
 * only once loading has finished, and destroy detaches the listener so the null checks drop late
 * events.
 */
package com.admob.ads.MediationAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.quavera.adnetworkmediation.RRAdNetworkMediation;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobInterstitialAdapter extends AdListener implements CustomEventInterstitial {

        
    /**
     * Replaced on each request; it is null before the first request and after destroy.
     */
    InterstitialAd interstitial;
 
    CustomEventInterstitialListener interstitialListener;
        
    @Override
    public void destroy() {

        Log.d("CustomInterstitial","AdmobInterstital Custom destroy");

        if (interstitial != null){
            interstitial.setAdListener(null);
        }
        interstitial = null;
        interstitialListener = null;
    }
      
    
    @Override
    public void requestInterstitialAd(CustomEventInterstitialListener listener,Activity activity,
                        String label,String serverParameter,
                        MediationAdRequest mediationAdRequest, Object extra) {

        interstitialListener = listener;

        String adUnitId = "";
        String ecpm = "";

        // A missing "id" leaves both values empty, and a missing "ecpm" leaves only ecpm empty.
        // The error is printed and loading continues.
        try {
            JSONObject serverParameterJSON = new JSONObject(serverParameter);

            adUnitId = serverParameterJSON.getString(AdmobConstants.kAdUnitId);
            ecpm = serverParameterJSON.getString(AdmobConstants.kEcpm);
        }
        catch (JSONException exeption) {
            exeption.printStackTrace();
        }

        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(this);
                
        AdRequest.Builder req = new AdRequest.Builder();
                
        for(String i : RRAdNetworkMediation.instance()._testDevices) {
            req.addTestDevice(i);
        }

        // Sends the ecpm as the "rusd" extra only when it is non-empty and not "0"; for example,
        // "1.5" adds rusd=1.5.
        if (ecpm != null && !ecpm.equals("") && !ecpm.equals("0")) {
            Bundle extras = new Bundle();
            extras.putString("rusd", ecpm);

            AdMobExtras networkExtras = new AdMobExtras(extras);
            req.addNetworkExtras(networkExtras);
        }

        Log.d("CustomInterstitial","custom admob ad unit " +
                        adUnitId + " ecpm : " + ecpm + " sparam: " + serverParameter);

        interstitial.loadAd(req.build());
    }
  
    
    /**
     * Does nothing if no request has been made, after destroy, or while the ad is still loading,
     * so the host should call it only after onReceivedAd.
     */
    @Override
    public void showInterstitial() {

        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }
    
    /**
     * Closing the full-screen ad is reported to the host as onDismissScreen.
     */
    public void onAdClosed() {
                
        if (interstitialListener != null) {
            interstitialListener.onDismissScreen();
        }
    }
    
        
    public void onAdFailedToLoad(int errorCode) {

        Log.d("CustomInterstitial","custom admob failed ");

        if (interstitialListener != null) {
            interstitialListener.onFailedToReceiveAd();
        }
    }
    
        
    public void onAdLeftApplication() {
                
        if (interstitialListener != null) {
            interstitialListener.onLeaveApplication();
        }
    }
    
        
    /**
     * Opening is not forwarded to interstitialListener.
     */
    public void onAdOpened() {}
    
        
    public void onAdLoaded() {

        Log.d("CustomInterstitial","custom admob received ");

        if (interstitialListener != null) {
            interstitialListener.onReceivedAd();
        }
    }
}
