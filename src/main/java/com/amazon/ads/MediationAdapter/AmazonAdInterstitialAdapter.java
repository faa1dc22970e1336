/*
 * Bridges a legacy Google mediation interstitial custom event to the Amazon ad SDK.
 * requestInterstitialAd reads the app key, price and test flag from the JSON server parameter and
 * sets them through the static AdRegistration calls. It then creates a new InterstitialAd whose
 * listener forwards load, failure and dismissal to the mediation listener, and starts loading.
 * showInterstitial then displays that ad, and destroy drops the reference.
 */
package com.amazon.ads.MediationAdapter;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonAdInterstitialAdapter implements CustomEventInterstitial {

    String LOG_TAG = "CustomInterstitial";
    /**
     * Assigned only by requestInterstitialAd and cleared by destroy; showInterstitial needs it to
     * be set.
     */
    InterstitialAd interstitialAd;

	
    /**
     * Only drops the reference; no method is called on the ad itself.
     */
    @Override
    public void destroy() {

        Log.d(this.LOG_TAG, "AmazonAdInterstitialAdapter destroy");
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
        }
    }
      
    
    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener listener,
                                      final Activity activity,
                                      String label,String serverParameter,
                                      MediationAdRequest mediationAdRequest,
                                      Object extra) {

        String appKey = "";
        String ecpm = "";
        boolean isTestingEnabled = false;

        // A missing "key" stops parsing before the other two values are read, leaving all
        // defaults. A missing "isTestingEnabled" keeps the parsed key and ecpm with testing off.
        try {
            JSONObject serverParameterJSON = new JSONObject(serverParameter);

            appKey = serverParameterJSON.getString(AmazonConstants.kAppKey);
            ecpm = serverParameterJSON.getString(AmazonConstants.kEcpm);
            isTestingEnabled = serverParameterJSON.getBoolean(AmazonConstants.kTestingEnabled);
        }
        catch (JSONException exeption) {
            exeption.printStackTrace();
        }
        // These static settings are shared with the banner adapter, so whichever request runs last
        // decides the app key and test mode for both.
        AdRegistration.setAppKey(appKey);
        AdRegistration.enableTesting(isTestingEnabled);
        AdRegistration.enableLogging(isTestingEnabled);


        Log.d(LOG_TAG, "custom amazon key " + appKey + " ecpm : " + ecpm +
                        " sparam: " + serverParameter);
        
        // A new ad object is made on every request and replaces any earlier one. An earlier ad's
        // events still go to the listener captured by its own request.
        this.interstitialAd = new InterstitialAd(activity);
        
        this.interstitialAd.setListener(new DefaultAdListener() {
            
            @Override
            public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
                Log.i(LOG_TAG, adProperties.getAdType().toString()
                      + " ad loaded successfully.");
                
                Log.d("CustomInterstitial","custom amazon received ");

                listener.onReceivedAd();
            }
            
            @Override
            public void onAdFailedToLoad(final Ad view,
                                         final AdError error) {
                Log.w(LOG_TAG, "Amazon Ad failed to load. Code: "
                      + error.getCode() + ", Message: "
                      + error.getMessage());
                

                Log.d("CustomInterstitial","custom amazon failed ");

                listener.onFailedToReceiveAd();
            }
            
            // Only dismissal is forwarded; expand and collapse below are logged and not reported
            // to the host.
            @Override
            public void onAdDismissed(final Ad ad) {
                Log.i(LOG_TAG,
                      "Amazon Ad has been dismissed by the user.");
                listener.onDismissScreen();
            }
            
            @Override
            public void onAdExpanded(final Ad ad) {
                Log.d(LOG_TAG,
                      "Default Amazon ad listener called - Ad Will Expand.");
            }
            
            @Override
            public void onAdCollapsed(final Ad ad) {
                Log.d(LOG_TAG,
                      "Default Amazon ad listener called - Ad Collapsed.");
            }
        });
        
        // If the ad is loading, nothing is requested and the host receives no callback for this
        // request.
        if (this.interstitialAd.isLoading()) {
            // Can't issue a new ad request when the ad is loading.
            Log.i(LOG_TAG, "An Amazon existing ad is loading");
        } else { // Proceed only when ad is not loading.
            
            // You can fill the following AdTargetingOptions with the
            // appropriate parameters.
            final AdTargetingOptions adOptions = new AdTargetingOptions();

            // Adds the price as the "ec" advanced option only for a non-empty value other than
            // "0".
            if (ecpm != null && !ecpm.equals("") && !ecpm.equals("0") ) {
                adOptions.setAdvancedOption("ec",ecpm);
            }

            this.interstitialAd.loadAd(adOptions);
        }
    }
  
    
    /**
     * Calls showAd without checking the load state. It therefore relies on the host calling it
     * after onReceivedAd, once a request has set interstitialAd and before destroy.
     */
    @Override
    public void showInterstitial() {

        Log.i(LOG_TAG,
              "Amazon Interstitial showing");

        this.interstitialAd.showAd();
    }
	
}
