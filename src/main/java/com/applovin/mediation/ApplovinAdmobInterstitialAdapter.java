/*
 * Bridges AppLovin interstitial ads into AdMob's custom-event interstitial mediation.
 * requestInterstitialAd keeps the AdMob listener and activity, then asks the AppLovin ad service
 * for an interstitial, with this object as the load listener. adReceived stores the ad and
 * failedToReceiveAd reports failure. showInterstitial renders the stored ad in an AppLovin dialog
 * that reports clicks and hides back to this object. Each AppLovin callback reaches the AdMob
 * listener on the activity's UI thread, so requestInterstitialAd must run before any method that
 * touches parentActivity.
 */
package com.applovin.mediation;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class ApplovinAdmobInterstitialAdapter
        implements CustomEventInterstitial, AppLovinAdLoadListener, AppLovinAdClickListener, AppLovinAdDisplayListener
{
    public static final String TAG = ApplovinAdmobInterstitialAdapter.class.getSimpleName();

    private AppLovinAdService      adService;
    private CustomEventInterstitialListener interstitialListener;
    private Activity               parentActivity;

    /**
     * Latest loaded ad; it stays null until adReceived runs, and showInterstitial does nothing
     * while it is null.
     */
    private AppLovinAd lastReceived;

    @Override
    public void destroy()
    {
        // Nothing to do
    }

    @Override
    public void adReceived(AppLovinAd ad)
    {
        Log.d( TAG , "AppLovin interstitial loaded successfully." );
        // Stored before the notification is posted, so a show triggered from onReceivedAd finds
        // the ad already set.
        lastReceived = ad;

        parentActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                // The listener comes from the request and may be null; a null listener simply
                // drops the event.
                if ( interstitialListener != null )
                {
                    interstitialListener.onReceivedAd();
                }
            }
        } );
    }

    @Override
    public void failedToReceiveAd(int errorCode)
    {
        // The error code is not passed on; AdMob only learns that the load failed.
        parentActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                if ( interstitialListener != null )
                {
                    interstitialListener.onFailedToReceiveAd();
                }
            }
        } );
    }

    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener listener, final Activity activity,
                                      String label, String serverParameter,
                                      MediationAdRequest mediationAdRequest, Object customEventExtra)
    {
        Log.d( TAG, "Request received for new interstitial." );

        // Every callback below reads these two fields, so they are set before the load starts.
        this.parentActivity = activity;
        this.interstitialListener = listener;

        final AppLovinSdk sdk = AppLovinSdk.getInstance( activity );
        adService = sdk.getAdService();
        // Asynchronous: the result comes back to adReceived or failedToReceiveAd on this object.
        adService.loadNextAd( AppLovinAdSize.INTERSTITIAL, this );
    }

    @Override
    public void showInterstitial()
    {
        // Copied to a final local so the Runnable renders the ad present at call time, even if a
        // later load replaces lastReceived first.
        final AppLovinAd adToRender = lastReceived;

        if ( adToRender != null )
        {
            Log.d( TAG, "Showing AppLovin interstitial ad..." );

            parentActivity.runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    // A new dialog is built for each show, using the SDK instance tied to the same
                    // activity.
                    final AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( parentActivity ), parentActivity );
                    // Registering this adapter sends the ad's clicks and hides to adClicked and
                    // adHidden.
                    adDialog.setAdClickListener( ApplovinAdmobInterstitialAdapter.this );
                    adDialog.setAdDisplayListener( ApplovinAdmobInterstitialAdapter.this );
                    adDialog.showAndRender( adToRender );
                }
            } );
        }
    }

    //
    // AppLovinAdClickListener Methods
    //
    @Override
    public void adClicked(AppLovinAd ad)
    {
        parentActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                if ( interstitialListener != null )
                {
                    // A click on the AppLovin ad is reported to AdMob as leaving the application.
                    interstitialListener.onLeaveApplication();
                }
            }
        } );
    }

    // AppLovinAdDisplayListener Methods
    //
    @Override
    public void adDisplayed(AppLovinAd ad)
    {
        // Do Nothing
    }

    @Override
    public void adHidden(AppLovinAd ad)
    {
        parentActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                if ( interstitialListener != null )
                {
                    // Hiding the AppLovin dialog is the event that tells AdMob the interstitial
                    // was dismissed.
                    interstitialListener.onDismissScreen();
                }
            }
        } );
    }
}
