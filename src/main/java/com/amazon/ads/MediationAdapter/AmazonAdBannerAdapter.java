/*
 * Bridges a legacy Google mediation banner custom event to the Amazon ad SDK. requestBannerAd
 * reads the app key, price and test flag from the JSON server parameter and applies them through
 * the static AdRegistration calls. It then takes the cached AdLayout from getAdLayout and attaches
 * a listener that relays load, failure, expand and collapse events to the mediation listener. A
 * load starts unless one is already running. destroy releases the cached layout so that the next
 * request builds a new one.
 */
package com.amazon.ads.MediationAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonAdBannerAdapter implements CustomEventBanner {

    // Banner plugin for Amazon.

    AdLayout adLayout;
    String LOG_TAG = "CustomAds";

    
    /**
     * Builds the AdLayout only on the first call after construction or destroy. Later calls return
     * the cached layout unchanged, so a different adSize has no effect until destroy runs.
     */
    private AdLayout getAdLayout(Activity activity, AdSize adSize) {

        if (this.adLayout == null) {
                
                
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            
            // Logging only; of these metrics, only scaledDensity affects the layout below.
            Log.d(LOG_TAG, " adSize " + adSize + " metrics: " + metrics.xdpi +
                  " factor: " + (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT) + " scale: " +
                  metrics.scaledDensity);
            
            // Each branch compares the width and height of the legacy size with a standard size
            // and picks the matching Amazon size, and the first match wins. Any other size,
            // including a smart banner, gets 320x50. The kept width is always the requested one,
            // not the Amazon size's width.
            com.amazon.device.ads.AdSize size = com.amazon.device.ads.AdSize.SIZE_320x50;
            int width = 0;

            if (adSize.getWidth() == AdSize.BANNER.getWidth() &&
                adSize.getHeight() == AdSize.BANNER.getHeight()){
                
                width = adSize.getWidth();
                size = com.amazon.device.ads.AdSize.SIZE_320x50;
            }
            else if(adSize.getWidth() == AdSize.IAB_LEADERBOARD.getWidth() &&
                    adSize.getHeight() == AdSize.IAB_LEADERBOARD.getHeight()) {

                width = adSize.getWidth();
                size = com.amazon.device.ads.AdSize.SIZE_728x90;
            }
            else if (adSize.getWidth() == AdSize.IAB_MRECT.getWidth() &&
                     adSize.getHeight() == AdSize.IAB_MRECT.getHeight()) {

                width = adSize.getWidth();
                size = com.amazon.device.ads.AdSize.SIZE_300x250;
            }
            else if (adSize.getWidth() == AdSize.IAB_BANNER.getWidth() &&
                     adSize.getHeight() == AdSize.IAB_BANNER.getHeight()) {

                width = adSize.getWidth();
                size = com.amazon.device.ads.AdSize.SIZE_600x90;
            }
            else {
                width = adSize.getWidth();
                size = com.amazon.device.ads.AdSize.SIZE_320x50;
            }

            
            this.adLayout = new AdLayout(activity,size);

            // A zero scaledDensity is replaced by 1 so the width is not multiplied by zero. For
            // example, a 320-wide banner with scaledDensity 2.0 gets a layout width of 640 pixels,
            // while the height wraps the content.
            float factor = (metrics.scaledDensity == 0)? 1 : metrics.scaledDensity;
        
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(factor * width),
                                                   FrameLayout.LayoutParams.WRAP_CONTENT);
        
            this.adLayout.setLayoutParams(params);
        }
    
        return this.adLayout;
        }
        
        /**
         * Destroying and clearing the cached layout lets getAdLayout create a fresh one, sized for
         * the next request.
         */
        @Override
        public void destroy() {

            if (this.adLayout != null) {

                this.adLayout.destroy();
                this.adLayout = null;
            }
        }
        
        
        @Override
        public void requestBannerAd (final CustomEventBannerListener listener,
                                     final Activity activity,
                                     String label,
                                     String serverParameter,
                                     AdSize adSize,
                                     MediationAdRequest mediationAdRequest,
                                     Object customEventExtra) {

            String appKey = "";
            String ecpm = "";
            boolean isTestingEnabled = false;

            // getString and getBoolean throw on a missing key, so reading stops at the first
            // absent one. Without "key", all three values keep their defaults. Without
            // "isTestingEnabled", the key and ecpm are still used with testing off.
            try {
                JSONObject serverParameterJSON = new JSONObject(serverParameter);

                appKey = serverParameterJSON.getString(AmazonConstants.kAppKey);
                ecpm = serverParameterJSON.getString(AmazonConstants.kEcpm);
                isTestingEnabled = serverParameterJSON.getBoolean(AmazonConstants.kTestingEnabled);
            }
            catch (JSONException exeption) {
                exeption.printStackTrace();
            }


            Log.d(LOG_TAG, " Amazon appKey " + appKey + " ecpm : " + ecpm +
                  " sparam: " + serverParameter + " isTesting Enabled : " + isTestingEnabled);
            
            // These static calls set app-wide values that each request through either Amazon
            // adapter overwrites, so the latest request decides the app key and test mode.
            AdRegistration.setAppKey(appKey);
            AdRegistration.enableTesting(isTestingEnabled);
            AdRegistration.enableLogging(isTestingEnabled);

            // setListener runs before the loading check, so every call replaces the listener on
            // the shared cached layout.
            final AdLayout adLayout = this.getAdLayout(activity, adSize);
            adLayout.setBackgroundColor(Color.BLACK);
            adLayout.setListener(new DefaultAdListener() {

                /**
                 * This method is called when an ad loads successfully.
                 */
                @Override
                public void onAdLoaded(final Ad ad, final AdProperties adProperties) {

                    Log.i(LOG_TAG, adProperties.getAdType().toString()
                          + " Amazon ad loaded successfully.");

                    // Passes the cached layout itself, the same view that destroy later releases.
                    listener.onReceivedAd(adLayout);
                }

                /**
                 * This method is called when an ad fails to load.
                 */
                @Override
                public void onAdFailedToLoad(final Ad ad,final  AdError error) {

                    Log.w(LOG_TAG, "Amazon Ad failed to load. Code: " + error.getCode()
                          + ", Message: " + error.getMessage());
                    
                    listener.onFailedToReceiveAd();
                }

                // An expanded ad is reported to the host as onLeaveApplication, and its collapse
                // as onDismissScreen.
                @Override
                public void onAdExpanded(final Ad ad) {
                    Log.i(LOG_TAG, "Ad expanded.");

                    listener.onLeaveApplication();
                }

                @Override
                public void onAdCollapsed(final Ad ad) {
                    Log.i(LOG_TAG, "Ad collapsed.");
                
                    listener.onDismissScreen();
                }
            });
            
            // When a load is already running, this request starts nothing and sends no callback of
            // its own. The running load's result reaches this request's listener, which was just
            // installed.
            if (adLayout.isLoading()) {
                // Can't issue a new ad request when the ad is loading.
                Log.i(LOG_TAG, "An existing ad is loading");
                
            } else {// Proceed only when ad is not loading.
                // You can fill the following AdTargetingOptions with the
                // appropriate parameters.
                final AdTargetingOptions adOptions = new AdTargetingOptions();

                // The price is passed as the "ec" advanced targeting option only when it is
                // non-empty and not "0". For example, ecpm "2.5" adds ec=2.5, while a failed parse
                // leaves the option out.
                if (ecpm != null && !ecpm.equals("") && !ecpm.equals("0")) {
                    adOptions.setAdvancedOption("ec",ecpm);
                    Log.i(LOG_TAG, "ecpm: " + ecpm);
                }

                adLayout.loadAd(adOptions);
                
            }
        }
    }
