/*
 * Connects the shared ad-module base class to the AppLovin MAX mediation SDK, with Amazon
 * Publisher Services bidding, InMobi, MobileFuse and Meta Audience Network settings layered on
 * top. LoadConfig is expected to run before Initialize, because Initialize copies the audio and
 * location fields that LoadConfig fills into the SDK settings. Initialize applies consent, then ad
 * tokens, then starts the SDK. FinishSDKInitialization reports readiness back to the base class.
 * Load, show, hide, reload and unload calls each cast the opaque reference to its MAX wrapper and
 * drive the matching MAX ad object, while the final On* methods relay ad events back to the base
 * class. Every created ad sends its revenue callbacks to onAdRevenuePaid, which builds one
 * impression record per paid event.
 */
package com.torverel.ivorysdk.max;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.inmobi.sdk.InMobiSdk;
import com.torverel.ivorysdk.core.AdModuleBridgeHelper;
import com.torverel.ivorysdk.core.BannerReference;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.mobilefuse.sdk.MobileFuse;
import com.mobilefuse.sdk.MobileFuseTargetingData;
import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences;
import com.uid2.securesignals.gma.UID2MediationAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class MAXAdModuleBridgeHelper extends AdModuleBridgeHelper implements MaxAdRevenueListener {

    /**
     * Copied into the SDK's muted setting only inside Initialize, so a LoadConfig that runs after
     * Initialize does not change the running SDK.
     */
    private boolean _muteAudio = true;
    /**
     * Read both when the SDK settings are built and when Amazon registration runs after init,
     * where it turns on geolocation.
     */
    private boolean _locationCollection = false;
    private UID2MediationAdapter _uid2MediationGAMAdapter;
    /**
     * -1 means no color was configured and the banner background is left alone; an opaque white
     * from config also packs to -1, so it leaves the background unchanged too.
     */
    private int _backgroundColor = -1;


    /**
     * Scales each 0..1 channel to 0..255 with round-half-up and packs it as ARGB. For example,
     * a=1, r=0.5, g=0, b=0 gives 255<<24 | 128<<16, which is 0xFF800000, because 0.5*255+0.5 is
     * 128.
     */
    public static int ARGBtoColorInt(float a, float r, float g, float b) {
        return ((int) (a * 255.0f + 0.5f) << 24) | ((int) (r * 255.0f + 0.5f) << 16) | ((int) (g * 255.0f + 0.5f) << 8) | (int) (b * 255.0f + 0.5f);
    }

    /**
     * Runs from the SDK-initialized callback and does the post-init work. If there is no current
     * activity, or that activity is finishing, nothing runs here, including OnInitializedNative,
     * so the base class is never told that init finished.
     */
    private void FinishSDKInitialization() {
        Activity activity = PlatformHelper.Instance.GetActivity();


        if (activity != null && activity.isFinishing() ==  false) {

            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

            });

            // Amazon setup runs only when TrySettingAdNetworkInitialized returns true for that
            // network name. The app id comes from the manifest meta-data key APSApplicationId, and
            // a missing or empty value skips registration without an error.
            if (TrySettingAdNetworkInitialized("AmazonPublisherServices")) {
                String slotId = null;
                try {
                    Object info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.get("APSApplicationId");
                    if (info != null) {
                        slotId = info.toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (slotId != null && slotId.isEmpty() == false) {
                    // getInstance is called for its side effect of registering the app id with the
                    // application context. The following calls tag the traffic as mediated by MAX
                    // and allow MRAID 1.0 to 3.0 under the custom policy.
                    AdRegistration.getInstance(slotId, activity.getApplicationContext());
                    AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                    AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                    if (_locationCollection)
                        AdRegistration.useGeoLocation(true);
                }

            }
            // The return value is ignored here, because AppLovin itself is already initialized at
            // this point.
            TrySettingAdNetworkInitialized("AppLovin");

            OnInitializedNative();
        }

    }

    /**
     * Sends identity tokens to InMobi and MobileFuse. The InMobi JSON keys come from remote config
     * and fall back to "live Ramp" and "id5" when the config string is empty. The MobileFuse
     * envelope is still set if building the JSON throws.
     */
    private void UpdateAdTokens() {
        try {
            JSONObject adAttachTokensData = new JSONObject();
            String liveRampKeyName = Ivory_Java.Instance.RemoteConfigs.GetStringValue("inmobi_liveramp_key");
            adAttachTokensData.put(liveRampKeyName.isEmpty() ? "live Ramp" : liveRampKeyName, Ivory_Java.Instance.AdTokens.GetAdToken("ATS"));
            String id5KeyName = Ivory_Java.Instance.RemoteConfigs.GetStringValue("inmobi_id5_key");
            adAttachTokensData.put(id5KeyName.isEmpty() ? "id5" : id5KeyName, Ivory_Java.Instance.AdTokens.GetAdToken("ID5"));
            InMobiSdk.setPublisherProvidedUnifiedId(adAttachTokensData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MobileFuseTargetingData.setLiveRampEnvelope(Ivory_Java.Instance.AdTokens.GetAdToken("ATS"));
    }

    /**
     * Used by the consent-changed listener, which has no activity of its own, so it takes the
     * current one; if that is null, only the AppLovin calls are skipped.
     */
    private void UpdateUserConsent() {
        UpdateUserConsent(PlatformHelper.Instance.GetActivity());
    }

    /**
     * Consent counts as given only when the Targeting category is exactly ConsentGiven; any other
     * status is treated as no consent. AppLovin calls need an activity, but the Meta and
     * MobileFuse calls run either way.
     */
    private void UpdateUserConsent(Activity activity) {
        boolean hasConsent = Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven;
        if (activity != null) {
            AppLovinPrivacySettings.setHasUserConsent(hasConsent, activity);
            if (Ivory_Java.Instance.Consents.GetConsentUIType() == Ivory_Java.ConsentUIType.CPRA) {
                AppLovinPrivacySettings.setDoNotSell(hasConsent == false, activity);
            }
        }
        // Under CPRA without consent, Meta data processing gets the LDU option with 0, 0. In every
        // other case it gets an empty array, which clears any earlier restriction when consent
        // changes.
        if (Ivory_Java.Instance.Consents.GetConsentUIType() == Ivory_Java.ConsentUIType.CPRA && hasConsent == false) {
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
        } else {
            AdSettings.setDataProcessingOptions(new String[]{});
        }
        // MobileFuse preferences are set only for the CPRA UI type. Do-not-track mirrors missing
        // consent, and the US privacy string is read from persistent data, defaulting to "".
        if (Ivory_Java.Instance.Consents.GetConsentUIType() == Ivory_Java.ConsentUIType.CPRA) {
            MobileFuse.setPrivacyPreferences(new MobileFusePrivacyPreferences.Builder()
                    .setSubjectToCoppa(false).setDoNotTrack(hasConsent == false)
                    .setUsPrivacyConsentString(PlatformHelper.Instance.GetPersistentData("IABUSPrivacy_String", ""))
                    .build());
        }
    }

    /**
     * Always returns true. Missing consents and an app key that differs from the manifest key are
     * only logged, not treated as failures. Consent and privacy flags are applied before
     * initializeSdk so that the first requests already carry them.
     */
    @Override
    protected boolean Initialize(Activity activity, String appKey) {

        if (Ivory_Java.Instance.Consents.IsReady() == false) {
            Ivory_Java.Instance.Debug.AddWarning("MAX Initialize is called but Consents modules is not initialized.", false);
        }

        if (appKey.equals(PlatformHelper.Instance.GetManifestValue("applovin.sdk.key")) == false) {
            Ivory_Java.Instance.Debug.AddError("applovin.sdk.key found in AndroidManifest.xml is not equal to sdk_key found in Ivory Config!", true);
        }
        UpdateUserConsent(activity);

        // Re-applies consent whenever the SDK consent changes, posting the work to the main thread
        // whatever thread raises the event.
        Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (sender, eventArgs) -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                UpdateUserConsent();
            });
        });

        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);

        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(activity);
        // The verbose flag is read from the user profile, where LoadConfig or the debug checkbox
        // may have stored it.
        appLovinSdk.getSettings().setVerboseLogging(Ivory_Java.Instance.UserProfile.IsDebugFlagActive("max_verbose_logging", false));
        appLovinSdk.getSettings().setMuted(_muteAudio);
        appLovinSdk.getSettings().setLocationCollectionEnabled(_locationCollection);

        appLovinSdk.setMediationProvider("max");

        _uid2MediationGAMAdapter = new UID2MediationAdapter();
        // The UID2 token is handed to the SDK as an extra parameter. The token-changed listener
        // below refreshes it, together with the InMobi and MobileFuse tokens, as long as an
        // activity is available.
        appLovinSdk.getSettings().setExtraParameter("uid2_token", Ivory_Java.Instance.AdTokens.GetAdToken("UID2"));

        UpdateAdTokens();

        Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.AD_TOKENS_TOKEN_ValueChanged, (sender, eventArgs) ->
        {
            new Handler(Looper.getMainLooper()).post(() -> {
                Activity currentActivity = PlatformHelper.Instance.GetActivity();
                if (currentActivity != null) {
                    AppLovinSdk.getInstance(currentActivity).getSettings().setExtraParameter("uid2_token", Ivory_Java.Instance.AdTokens.GetAdToken("UID2"));
                    UpdateAdTokens();
                }
            });
        });

        // Delay SDK initialization until ad token renewal has completed
        if (Ivory_Java.Instance.RemoteConfigs.GetBooleanValue("ivory_max_init_wait_for_ad_tokens", true) && Ivory_Java.Instance.AdTokens.IsRenewingTokens()) {
            // The listener returns true to remove itself only when it both starts the SDK and
            // finds no renewal still running. If another renewal is in progress, it returns false
            // and waits for the next completed event, so the SDK is started once. If tokens are
            // not renewing, or the remote flag is off, the else branch starts the SDK immediately.
            Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.AD_TOKENS_TOKEN_RenewCompleted, (sender, eventArgs) ->
            {
                if (Ivory_Java.Instance.AdTokens.IsRenewingTokens() == false) {
                    AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                            FinishSDKInitialization();

                            if (PlatformHelper.Instance.GetActivity() != null) {
                                // The MAX user identifier is stored as a consent id, and the
                                // literal string "null" is stored when the SDK has none.
                                String uid = AppLovinSdk.getInstance(PlatformHelper.Instance.GetActivity()).getUserIdentifier();
                                Ivory_Java.Instance.Consents.SetConsentId("max_user_identifier", uid == null ? "null" : uid);
                            }
                        }
                    });
                    return true;
                }
                return false;
            });

        } else {
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                    FinishSDKInitialization();

                    if (PlatformHelper.Instance.GetActivity() != null) {
                        String uid = AppLovinSdk.getInstance(PlatformHelper.Instance.GetActivity()).getUserIdentifier();
                        Ivory_Java.Instance.Consents.SetConsentId("max_user_identifier", uid == null ? "null" : uid);
                    }
                }
            });
        }

        return true;
    }

    /**
     * Reads optional MAX keys only after the base config loads. A JSONException stops reading the
     * remaining keys but still returns true, so earlier keys stay applied.
     */
    @Override
    protected boolean LoadConfig(String config) {
        if (super.LoadConfig(config)) {
            try {
                JSONObject jsonConfig = new JSONObject(config);

                if (jsonConfig.has("mute_audio"))
                    _muteAudio = jsonConfig.getBoolean("mute_audio");
                if (jsonConfig.has("verbose_logging")) {
                    Ivory_Java.Instance.UserProfile.SetDebugFlagActive("max_verbose_logging", jsonConfig.getBoolean("verbose_logging"));
                }
                if (jsonConfig.has("location_collection"))
                    _locationCollection = jsonConfig.getBoolean("location_collection");
                // The color is used only when given as an object with a, r, g and b fields, each
                // expected in 0..1.
                if (jsonConfig.has("banner_background_color") && jsonConfig.get("banner_background_color") instanceof JSONObject) {
                    JSONObject bgColor = jsonConfig.getJSONObject("banner_background_color");
                    _backgroundColor = ARGBtoColorInt((float) bgColor.getDouble("a"), (float) bgColor.getDouble("r"), (float) bgColor.getDouble("g"), (float) bgColor.getDouble("b"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }

    /**
     * The reference must be a MAXInterstitialReference, or the cast throws.
     */
    @Override
    protected boolean IsInterstitialLoaded(Object reference) {
        return ((MAXInterstitialReference) reference).GetInterstitialAd().isReady();
    }

    @Override
    protected boolean IsRewardedVideoLoaded(Object reference) {
        return ((MAXRewardedAdReference) reference).GetRewardedAd().isReady();
    }

    /**
     * screenPositionX and screenPositionY act as the banner size in density-independent units.
     * Sizes of at least 300 by 250 pick MREC, while for example 320 by 50 gets the default banner
     * format. The layout size is multiplied by _displayDensity, so 320 at density 2.0 is 640 px.
     */
    @Override
    protected BannerReference LoadBanner(Activity activity, String rid, float screenPositionX, float screenPositionY, String adnetworkName, JSONObject customData) {
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(activity);
        appLovinSdk.setMediationProvider("max");

        MaxAdView maxAdView;

        if (screenPositionX >= 300 && screenPositionY >= 250) {
            maxAdView = new MaxAdView(rid, MaxAdFormat.MREC, activity);
        } else {
            maxAdView = new MaxAdView(rid, activity);
        }

        // The view starts hidden with auto refresh stopped. ShowBanner is what makes it visible
        // and restarts refresh, while HideBanner restores this state.
        maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");

        maxAdView.setVisibility(View.GONE);
        maxAdView.stopAutoRefresh();
        final MAXBannerReference bannerReference = new MAXBannerReference(maxAdView, this);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int) (screenPositionX * _displayDensity), (int) (screenPositionY * _displayDensity));
        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        maxAdView.setLayoutParams(flp);

        if (_backgroundColor != -1)
            maxAdView.setBackgroundColor(_backgroundColor);

        maxAdView.setRevenueListener(this);
        // With Amazon bidding data, loading is left to APSMAXBannerBidderHelper. If width, height
        // or slotUUID is missing, the code falls back to a plain MAX load, and the same reference
        // is returned either way.
        if (adnetworkName != null && adnetworkName.equals("AmazonPublisherServices") && customData != null) {
            APSMAXBannerBidderHelper apsmaxBannerBidderHelper = null;
            try {
                apsmaxBannerBidderHelper = new APSMAXBannerBidderHelper(bannerReference, customData.getInt("width"), customData.getInt("height"), customData.getString("slotUUID"));
            } catch (JSONException e) {
                e.printStackTrace();
                maxAdView.loadAd();
                return bannerReference;
            }
            apsmaxBannerBidderHelper.LoadBidderAd();
        } else {
            maxAdView.loadAd();
        }
        return bannerReference;
    }

    @Override
    protected Object LoadInterstitial(Activity activity, String rid, String adnetworkName, JSONObject customData) {
        // Returns null, so nothing loads, when the passed activity is not the platform's current
        // activity.
        if (activity != PlatformHelper.Instance.GetActivity())
            return null;

        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(activity);
        appLovinSdk.setMediationProvider("max");

        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(rid, activity);

        final MAXInterstitialReference interstitialReference = new MAXInterstitialReference(interstitialAd, this);
        interstitialAd.setRevenueListener(this);
        // isVideo defaults to false, but a missing slotUUID throws and falls back to a plain load.
        if (adnetworkName != null && adnetworkName.equals("AmazonPublisherServices") && customData != null) {
            APSMAXInterstitialBidderHelper apsmaxInterstitialBidderHelper = null;
            try {
                apsmaxInterstitialBidderHelper = new APSMAXInterstitialBidderHelper(interstitialReference, customData.optBoolean("isVideo", false), customData.getString("slotUUID"));
            } catch (JSONException e) {
                e.printStackTrace();
                interstitialAd.loadAd();
                return interstitialReference;
            }
            apsmaxInterstitialBidderHelper.LoadBidderAd();
        } else {
            interstitialAd.loadAd();
        }

        return interstitialReference;

    }

    @Override
    protected Object LoadRewardedVideo(String rid) {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity == null)
            return null;

        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(activity);
        appLovinSdk.setMediationProvider("max");
        MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(rid, activity);
        final MAXRewardedAdReference rewardedAdReference = new MAXRewardedAdReference(rewardedAd, this);
        rewardedAd.setRevenueListener(this);
        rewardedAd.loadAd();
        return rewardedAdReference;
    }


    /**
     * Final pass-through that gives the MAX wrapper classes typed entry points into the base-class
     * banner and interstitial events.
     */
    protected final void OnBannerLoaded(MAXBannerReference reference) {
        super.OnBannerLoaded(reference);
    }

    protected final void OnBannerLoadFailed(MAXBannerReference reference, String errorMessage) {
        super.OnBannerLoadFailed(reference, errorMessage);
    }

    protected final void OnBannerModalHidden(MAXBannerReference reference) {
        super.OnBannerModalHidden(reference);
    }

    protected final void OnBannerModalClicked(MAXBannerReference reference) {
        super.OnBannerModalClicked(reference);
    }

    protected final void OnBannerModalShown(MAXBannerReference reference) {
        super.OnBannerModalShown(reference);
    }

    protected final void OnInterstitialExpired(MAXInterstitialReference reference) {
        super.OnInterstitialExpired(reference);
    }

    protected final void OnInterstitialLoadFailed(MAXInterstitialReference reference, String errorMessage) {
        super.OnInterstitialLoadFailed(reference, errorMessage);
    }

    protected final void OnInterstitialLoaded(MAXInterstitialReference reference) {
        super.OnInterstitialLoaded(reference);
    }

    protected final void OnInterstitialShown(MAXInterstitialReference reference) {
        super.OnInterstitialShown(reference);
    }

    protected final void OnInterstitialHidden(MAXInterstitialReference reference) {
        super.OnInterstitialHidden(reference);
    }

    protected final void OnInterstitialClicked(MAXInterstitialReference reference) {
        super.OnInterstitialClicked(reference);
    }

    protected final void OnInterstitialWillShow(MAXInterstitialReference reference) {
        super.OnInterstitialWillShow(reference);
    }

    protected final void OnInterstitialWillHide(MAXInterstitialReference reference) {
        super.OnInterstitialWillHide(reference);
    }

    /**
     * Rewarded events are relayed to the base class's *Native variants, unlike the banner and
     * interstitial relays above.
     */
    protected final void OnRewardedVideoLoading(MAXRewardedAdReference reference) {

        super.OnRewardedVideoLoadingNative(reference);
    }

    protected final void OnRewardedVideoLoaded(MAXRewardedAdReference reference) {
        super.OnRewardedVideoLoadedNative(reference);
    }

    protected final void OnRewardedVideoLoadFailed(MAXRewardedAdReference reference, String errorMessage) {
        super.OnRewardedVideoLoadFailedNative(reference, errorMessage);
    }

    protected final void OnRewardedVideoShown(MAXRewardedAdReference reference) {
        super.OnRewardedVideoShownNative(reference);
    }

    protected final void OnRewardedVideoPlayFailed(MAXRewardedAdReference reference, String errorMessage) {
        super.OnRewardedVideoPlayFailedNative(reference, errorMessage);
    }

    protected final void OnRewardedVideoRewarded(MAXRewardedAdReference reference, String type) {
        super.OnRewardedVideoRewardedNative(reference, type);
    }

    protected final void OnRewardedVideoHidden(MAXRewardedAdReference reference) {
        super.OnRewardedVideoHiddenNative(reference);
    }

    protected final void OnRewardedVideoClicked(MAXRewardedAdReference reference) {
        super.OnRewardedVideoClickedNative(reference);
    }

    protected final void OnRewardedVideoExpired(MAXRewardedAdReference reference) {
        super.OnRewardedVideoExpiredNative(reference);
    }

    protected final void OnRewardedVideoWillShow(MAXRewardedAdReference reference) {
        super.OnRewardedVideoWillShowNative(reference);
    }

    protected final void OnRewardedVideoWillHide(MAXRewardedAdReference reference) {
        super.OnRewardedVideoWillHideNative(reference);
    }

    /**
     * Stops refresh as well as hiding the view, so a hidden banner does not keep fetching ads; it
     * then reports the hide to the base class.
     */
    @Override
    protected boolean HideBanner(BannerReference ref) {
        MaxAdView ad = (MaxAdView) ref.GetBannerView();
        ad.setVisibility(View.GONE);
        ad.stopAutoRefresh();
        OnBannerHidden(ref);
        return true;
    }

    /**
     * Returns false without showing anything when the ad is not ready.
     */
    @Override
    protected boolean ShowInterstitial(Object ref) {
        MAXInterstitialReference reference = (MAXInterstitialReference) ref;
        MaxInterstitialAd interstitialAd = reference.GetInterstitialAd();

        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
            return true;
        }

        return false;
    }

    /**
     * Starts a new load and then reports the loading state to the base class; the rewarded reload
     * below sends no such notification.
     */
    @Override
    protected boolean ReloadInterstitial(Object ref) {
        MAXInterstitialReference reference = (MAXInterstitialReference) ref;
        MaxInterstitialAd interstitialAd = reference.GetInterstitialAd();


        interstitialAd.loadAd();

        super.OnInterstitialLoading(ref);

        return true;
    }

    @Override
    protected boolean ShowRewardedVideo(Object ref) {
        MAXRewardedAdReference reference = (MAXRewardedAdReference) ref;
        MaxRewardedAd rewardedAd = reference.GetRewardedAd();

        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
            return true;
        }

        return false;
    }

    /**
     * Always returns true, because loadAd gives no synchronous result.
     */
    @Override
    protected boolean ReloadRewardedVideo(Object ref) {
        MAXRewardedAdReference reference = (MAXRewardedAdReference) ref;
        MaxRewardedAd rewardedAd = reference.GetRewardedAd();
        rewardedAd.loadAd();

        return true;
    }

    /**
     * Each banner placement gets a SingleBannerAdInstance that holds the per-network bid and floor
     * arrays.
     */
    @Override
    protected BannerAdInstance CreateBannerAdInstance(String rid, float screenPositionX, float screenPositionY, String[] adnetworkNames, float[] adnetworkBidsCount,
                                                      float[] adnetworkCustomCPMFloorsCount, String[] adnetworkCustomCPMFloorsRids, String[] adnetworkCustomCPMFloorsApis) {
        return new SingleBannerAdInstance(this, rid, screenPositionX, screenPositionY, adnetworkNames, adnetworkBidsCount, adnetworkCustomCPMFloorsCount, adnetworkCustomCPMFloorsRids, adnetworkCustomCPMFloorsApis);
    }

    /**
     * Destroys the MAX view; the reference should not be shown or reloaded after this.
     */
    @Override
    protected void UnloadBanner(BannerReference ref) {
        MaxAdView ad = (MaxAdView) ref.GetBannerView();
        ad.destroy();
    }

    @Override
    protected void UnloadInterstitial(Object ref) {
        MAXInterstitialReference reference = (MAXInterstitialReference) ref;
        MaxInterstitialAd interstitialAd = reference.GetInterstitialAd();
        interstitialAd.destroy();
    }

    @Override
    protected void UnloadRewardedVideo(Object ref) {
        MAXRewardedAdReference reference = (MAXRewardedAdReference) ref;
        MaxRewardedAd rewardedAd = reference.GetRewardedAd();
        rewardedAd.destroy();
    }

    /**
     * Builds one impression record per paid event. Value and currency are added only when revenue
     * is not -1, and currency is always written as USD. Country is added only once the SDK
     * configuration exists. If a put throws, the record is still sent with the fields added so
     * far.
     */
    @Override
    public void onAdRevenuePaid(MaxAd ad) {

        JSONObject data = new JSONObject();
        try {
            double revenue = ad.getRevenue();
            if (revenue != -1) {
                data.put("ad_value", revenue);
                data.put("ad_currency", "USD");
            }

            data.put("ad_mediator", "MAX");
            data.put("adunit_id", ad.getAdUnitId());

            if(AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getConfiguration() != null)
                data.put("ad_country", AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getConfiguration().getCountryCode());


            if (ad.getNetworkName() != null) {
                data.put("ad_source", ad.getNetworkName());
            }
            if (ad.getNetworkPlacement() != null) {
                data.put("ad_source_network_id", ad.getNetworkPlacement());
            }
            if (ad.getPlacement() != null) {
                data.put("ad_source_id", ad.getPlacement());
            }
            if (ad.getFormat() != null) {
                data.put("ad_format", ad.getFormat().getDisplayName());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnAdImpressionTracked(data);
    }

    @Override
    protected void RenderDebug() {
        super.RenderDebug();
        if (Ivory_Java.Instance.Debug.ImGuiButton("Show Mediation Debugger")) {
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).showMediationDebugger();
        }
        if (Ivory_Java.Instance.Debug.ImGuiButton("Enable Creative Debugger")) {
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setCreativeDebuggerEnabled(true);
        }
        // The checkbox returns the new state, and a change means it flipped, so the stored flag
        // becomes the negation of the old value, which equals the result. The mute and location
        // buttons can only enable those settings, never disable them.
        boolean verboseLogging = Ivory_Java.Instance.UserProfile.IsDebugFlagActive("max_verbose_logging", false);
        boolean verboseLoggingResult = Ivory_Java.Instance.Debug.ImGuiCheckbox("Verbose Logging", verboseLogging);
        if (verboseLoggingResult != verboseLogging) {
            Ivory_Java.Instance.UserProfile.SetDebugFlagActive("max_verbose_logging", verboseLogging == false);
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setVerboseLogging(verboseLoggingResult);
        }
        if (Ivory_Java.Instance.Debug.ImGuiButton("Mute Audio")) {
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setMuted(true);
        }
        if (Ivory_Java.Instance.Debug.ImGuiButton("Enable Location Collection")) {
            AppLovinSdk.getInstance(PlatformHelper.Instance.GetApplication()).getSettings().setLocationCollectionEnabled(true);
        }
        if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("AppLovinPrivacySettings")) {
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("hasUserConsent:" + AppLovinPrivacySettings.hasUserConsent(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isUserConsentSet:" + AppLovinPrivacySettings.isUserConsentSet(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isAgeRestrictedUserSet:" + AppLovinPrivacySettings.isAgeRestrictedUserSet(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isAgeRestrictedUser:" + AppLovinPrivacySettings.isAgeRestrictedUser(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isDoNotSell:" + AppLovinPrivacySettings.isDoNotSell(PlatformHelper.Instance.GetApplication()));
            Ivory_Java.Instance.Debug.ImGuiTextWrapped("isDoNotSellSet:" + AppLovinPrivacySettings.isDoNotSellSet(PlatformHelper.Instance.GetApplication()));
        }
    }

    /**
     * Makes the banner visible, restarts auto refresh and reports the show to the base class.
     */
    @Override
    protected boolean ShowBanner(BannerReference ref) {
        MaxAdView ad = (MaxAdView) ref.GetBannerView();
        ad.setVisibility(View.VISIBLE);
        ad.startAutoRefresh();
        OnBannerShown(ref);
        return true;
    }

    /**
     * Visibility is the only record of shown state, so ShowBanner and HideBanner must stay the
     * only places that change it.
     */
    @Override
    protected boolean IsBannerShown(BannerReference ref) {
        MaxAdView ad = (MaxAdView) ref.GetBannerView();

        return ad.getVisibility() == View.VISIBLE;
    }

    /**
     * Loads a new ad into the existing view without changing its visibility.
     */
    @Override
    protected boolean ReloadBanner(BannerReference ref) {
        MaxAdView ad = (MaxAdView) ref.GetBannerView();

        ad.loadAd();

        return true;
    }

}
