/*
 * Exposes a natively implemented SDK to Java through one enum singleton whose final fields are
 * per-feature binding objects, most of whose methods are native declarations. The string constant
 * classes hold system event, metric and analytics names, and the nested enums and listener
 * interfaces are the types those bindings exchange. The Java-side logic is small: bundle-to-JSON
 * conversion in AnalyticsHelper, a per-event-name fan-out of one native listener to a Java
 * listener list in EventsBinding, and wrappers that turn enums into ordinals or ordinals back into
 * enums. Any native method needs its native implementation linked before it is called; otherwise
 * the JVM throws UnsatisfiedLinkError.
 */
package com.torverel.ivorysdk.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * A single-constant enum gives one JVM-created instance, and serialization or reflection cannot
 * make another, so every caller reaches the bindings through Ivory_Java.Instance.
 */
public enum Ivory_Java
{
    Instance;

    /**
     * The bindings are inner, non-static classes, so each holds a reference to Instance. They are
     * created once, in declaration order, while the constant is initialized, and being final they
     * are the same objects for the life of the class.
     */
    public final SURUSBinding SURUS = new SURUSBinding();
    public final AdsBinding Ads = new AdsBinding();
    public final AdTokensBinding AdTokens = new AdTokensBinding();
    public final AnalyticsBinding Analytics = new AnalyticsBinding();
    public final ConsentsBinding Consents = new ConsentsBinding();
    public final DebugBinding Debug = new DebugBinding();
    public final EventsBinding Events = new EventsBinding();
    public final HTTPBinding HTTP = new HTTPBinding();
    public final InAppMessagesBinding InAppMessages = new InAppMessagesBinding();
    public final LocalizationsBinding Localizations = new LocalizationsBinding();
    public final MetricsBinding Metrics = new MetricsBinding();
    public final NotificationsBinding Notifications = new NotificationsBinding();
    public final ProfilersBinding Profilers = new ProfilersBinding();
    public final RemoteConfigsBinding RemoteConfigs = new RemoteConfigsBinding();
    public final StoresBinding Stores = new StoresBinding();
    public final UserProfileBinding UserProfile = new UserProfileBinding();

    /**
     * Enum constructors cannot be invoked from outside, so Instance stays the only value.
     */
    private Ivory_Java() {}

    public native boolean LoadConfig(String key);

    /**
     * Every event name follows one pattern: a "sys_" prefix, lowercase underscore-separated area
     * words, then a hyphenated action. EventsBinding keys its listener map by these strings with
     * equals, so a name must match exactly, including hyphens versus underscores.
     */
    public static final class SystemEvents
    {
        public static String ADS_AD_MEDIATOR_SDK_Initializing = "sys_ads_ad_mediator_sdk_initializing";
        public static String ADS_AD_MEDIATOR_SDK_Initialized = "sys_ads_ad_mediator_sdk_initialized";
        public static String ADS_AD_MEDIATOR_SDK_InitializeFailed = "sys_ads_ad_mediator_sdk_initialize-failed";
        public static String ADS_AD_ImpressionTracked = "sys_ads_ad_impression-tracked";
        public static String ADS_AD_AmountEarned = "sys_ads_ad_amount-earned";
        public static String ADS_Initialized = "sys_ads_initialized";
        public static String ADS_BANNER_RemoveAds = "sys_ads_banner_remove-ads";
        public static String ADS_BANNER_Loading = "sys_ads_banner_loading";
        public static String ADS_BANNER_Loaded = "sys_ads_banner_loaded";
        public static String ADS_BANNER_LoadFailed = "sys_ads_banner_load-failed";
        public static String ADS_BANNER_Shown = "sys_ads_banner_shown";
        public static String ADS_BANNER_Hidden = "sys_ads_banner_hidden";
        public static String ADS_BANNER_HouseBanner = "sys_ads_banner_house-banner";
        public static String ADS_BANNER_ModalShown = "sys_ads_banner_modal-shown";
        public static String ADS_BANNER_ModalHidden = "sys_ads_banner_modal-hidden";
        public static String ADS_BANNER_ModalClicked = "sys_ads_banner_modal-clicked";
        public static String ADS_INTERSTITIAL_Loading = "sys_ads_interstitial_loading";
        public static String ADS_INTERSTITIAL_Loaded = "sys_ads_interstitial_loaded";
        public static String ADS_INTERSTITIAL_LoadFailed = "sys_ads_interstitial_load-failed";
        public static String ADS_INTERSTITIAL_Expired = "sys_ads_interstitial_expired";
        public static String ADS_INTERSTITIAL_WillShow = "sys_ads_interstitial_will-show";
        public static String ADS_INTERSTITIAL_Shown = "sys_ads_interstitial_shown";
        public static String ADS_INTERSTITIAL_Hidden = "sys_ads_interstitial_hidden";
        public static String ADS_INTERSTITIAL_Clicked = "sys_ads_interstitial_clicked";
        public static String ADS_REWARDED_VIDEO_Loading = "sys_ads_rewarded_video_loading";
        public static String ADS_REWARDED_VIDEO_Loaded = "sys_ads_rewarded_video_loaded";
        public static String ADS_REWARDED_VIDEO_LoadFailed = "sys_ads_rewarded_video_load-failed";
        public static String ADS_REWARDED_VIDEO_Expired = "sys_ads_rewarded_video_expired";
        public static String ADS_REWARDED_VIDEO_WillShow = "sys_ads_rewarded_video_will-show";
        public static String ADS_REWARDED_VIDEO_Shown = "sys_ads_rewarded_video_shown";
        public static String ADS_REWARDED_VIDEO_Hidden = "sys_ads_rewarded_video_hidden";
        public static String ADS_REWARDED_VIDEO_Clicked = "sys_ads_rewarded_video_clicked";
        public static String ADS_REWARDED_VIDEO_Rewarded = "sys_ads_rewarded_video_rewarded";
        public static String ADS_REWARDED_VIDEO_NotRewarded = "sys_ads_rewarded_video_not-rewarded";
        public static String AD_TOKENS_Initialized = "sys_ad_tokens_initialized";
        public static String AD_TOKENS_InitializeFailed = "sys_ad_tokens_initialize-failed";
        public static String AD_TOKENS_Initializing = "sys_ad_tokens_initializing";
        public static String AD_TOKENS_TOKEN_ValueChanged = "sys_ad_tokens_token_value-changed";
        public static String AD_TOKENS_TOKEN_RenewCompleted = "sys_ad_tokens_token_renew-completed";
        public static String AD_TOKENS_TOKEN_RenewFailed = "sys_ad_tokens_token_renew-failed";
        public static String ANALYTICS_Initialized = "sys_analytics_initialized";
        public static String ANALYTICS_InitializeFailed = "sys_analytics_initialize-failed";
        public static String CONSENTS_CONSENT_UI_Shown = "sys_consents_consent_ui_shown";
        public static String CONSENTS_CONSENT_UI_Hidden = "sys_consents_consent_ui_hidden";
        public static String CONSENTS_SdkConsentChanged = "sys_consents_sdk-consent-changed";
        public static String CONSENTS_Initializing = "sys_consents_initializing";
        public static String CONSENTS_Initialized = "sys_consents_initialized";
        public static String CONSENTS_InitializeFailed = "sys_consents_initialize-failed";
        public static String DEBUG_KeywordsUpdated = "sys_debug_keywords-updated";
        public static String DEBUG_RenderDebug = "sys_debug_render-debug";
        public static String HTTP_FILE_DOWNLOAD_Complete = "sys_http_file_download_complete";
        public static String HTTP_FILE_DOWNLOAD_Error = "sys_http_file_download_error";
        public static String HTTP_FILE_DOWNLOAD_LoadedFromCache = "sys_http_file_download_loaded-from-cache";
        public static String HTTP_FILE_DOWNLOAD_Cancelled = "sys_http_file_download_cancelled";
        public static String IN_APP_MESSAGES_Initialized = "sys_in_app_messages_initialized";
        public static String IN_APP_MESSAGES_InitializeFailed = "sys_in_app_messages_initialize-failed";
        public static String IN_APP_MESSAGES_ShowCustomMessage = "sys_in_app_messages_show-custom-message";
        public static String IN_APP_MESSAGES_ShowCustomMessageInIvoryWindow = "sys_in_app_messages_show-custom-message-in-ivory-window";
        public static String IN_APP_MESSAGES_HideCustomMessage = "sys_in_app_messages_hide-custom-message";
        public static String NOTIFICATIONS_Initialized = "sys_notifications_initialized";
        public static String NOTIFICATIONS_InitializeFailed = "sys_notifications_initialize-failed";
        public static String NOTIFICATIONS_SettingsChanged = "sys_notifications_settings-changed";
        public static String NOTIFICATIONS_AUTHORIZATION_Granted = "sys_notifications_authorization_granted";
        public static String NOTIFICATIONS_AUTHORIZATION_NotGranted = "sys_notifications_authorization_not-granted";
        public static String NOTIFICATIONS_MESSAGE_Received = "sys_notifications_message_received";
        public static String NOTIFICATIONS_MESSAGE_Clicked = "sys_notifications_message_clicked";
        public static String PLATFORM_INPUT_DIALOG_Shown = "sys_platform_input_dialog_shown";
        public static String PLATFORM_INPUT_DIALOG_Hidden = "sys_platform_input_dialog_hidden";
        public static String PLATFORM_INPUT_DIALOG_NegativeAction = "sys_platform_input_dialog_negative-action";
        public static String PLATFORM_INPUT_DIALOG_PositiveAction = "sys_platform_input_dialog_positive-action";
        public static String PLATFORM_MESSAGE_DIALOG_Shown = "sys_platform_message_dialog_shown";
        public static String PLATFORM_MESSAGE_DIALOG_Hidden = "sys_platform_message_dialog_hidden";
        public static String PLATFORM_URL_Opened = "sys_platform_url_opened";
        public static String PLATFORM_URL_OpenFailed = "sys_platform_url_open-failed";
        public static String PLATFORM_APPLICATION_StartedFromLaunch = "sys_platform_application_started-from-launch";
        public static String PLATFORM_APPLICATION_StartedFromBackground = "sys_platform_application_started-from-background";
        public static String PLATFORM_APPLICATION_WillStop = "sys_platform_application_will-stop";
        public static String PLATFORM_APPLICATION_GainedFocus = "sys_platform_application_gained-focus";
        public static String PLATFORM_APPLICATION_LostFocus = "sys_platform_application_lost-focus";
        public static String PLATFORM_APPLICATION_WillGainFocus = "sys_platform_application_will-gain-focus";
        public static String PLATFORM_APPLICATION_WillLoseFocus = "sys_platform_application_will-lose-focus";
        public static String PLATFORM_APPLICATION_SessionStarted = "sys_platform_application_session-started";
        public static String PLATFORM_WINDOW_Shown = "sys_platform_window_shown";
        public static String PLATFORM_WINDOW_Hidden = "sys_platform_window_hidden";
        public static String PLATFORM_WINDOW_Created = "sys_platform_window_created";
        public static String PLATFORM_WINDOW_Destroyed = "sys_platform_window_destroyed";
        public static String PLATFORM_WINDOW_WillShow = "sys_platform_window_will-show";
        public static String PLATFORM_WINDOW_WillHide = "sys_platform_window_will-hide";
        public static String PLATFORM_WEBVIEW_Opened = "sys_platform_webview_opened";
        public static String PLATFORM_WEBVIEW_Closed = "sys_platform_webview_closed";
        public static String PLATFORM_TOS_PP_ConsentGiven = "sys_platform_tos_pp_consent-given";
        public static String PLATFORM_FILE_MoveDialogCancelled = "sys_platform_file_move-dialog-cancelled";
        public static String PLATFORM_FILE_MoveDialogSuccessful = "sys_platform_file_move-dialog-successful";
        public static String PLATFORM_FILE_MoveDialogFailed = "sys_platform_file_move-dialog-failed";
        public static String PLATFORM_DEVICE_OrientationChanged = "sys_platform_device_orientation-changed";
        public static String PLATFORM_DEVICE_OrientationWillChange = "sys_platform_device_orientation-will-change";
        public static String PLATFORM_APP_TRACKING_AUTHORIZATION_Completed = "sys_platform_app_tracking_authorization_completed";
        public static String REMOTE_CONFIGS_Initialized = "sys_remote_configs_initialized";
        public static String REMOTE_CONFIGS_InitializeFailed = "sys_remote_configs_initialize-failed";
        public static String REMOTE_CONFIGS_Downloaded = "sys_remote_configs_downloaded";
        public static String REMOTE_CONFIGS_DownloadFailed = "sys_remote_configs_download-failed";
        public static String REMOTE_CONFIGS_Applied = "sys_remote_configs_applied";
        public static String REMOTE_CONFIGS_ApplyFailed = "sys_remote_configs_apply-failed";
        public static String STORES_Initialized = "sys_stores_initialized";
        public static String STORES_InitializeFailed = "sys_stores_initialize-failed";
        public static String STORES_PRODUCT_Fetched = "sys_stores_product_fetched";
        public static String STORES_PRODUCT_FetchFailed = "sys_stores_product_fetch-failed";
        public static String STORES_PURCHASE_Started = "sys_stores_purchase_started";
        public static String STORES_PURCHASE_Successful = "sys_stores_purchase_successful";
        public static String STORES_PURCHASE_Cancelled = "sys_stores_purchase_cancelled";
        public static String STORES_PURCHASE_Deferred = "sys_stores_purchase_deferred";
        public static String STORES_PURCHASE_Failed = "sys_stores_purchase_failed";
        public static String STORES_PURCHASE_Restored = "sys_stores_purchase_restored";
        public static String STORES_COMPLETE_PURCHASE_Successful = "sys_stores_complete_purchase_successful";
        public static String STORES_COMPLETE_PURCHASE_Failed = "sys_stores_complete_purchase_failed";
        public static String STORES_RESTORE_PURCHASES_Successful = "sys_stores_restore_purchases_successful";
        public static String STORES_RESTORE_PURCHASES_Failed = "sys_stores_restore_purchases_failed";
        /**
         * The same text is used by SystemMetrics.STORES_RECEIPT_RefreshCompleted, so comparing
         * strings cannot tell the event name from the metric name.
         */
        public static String STORES_RECEIPT_RefreshCompleted = "sys_stores_receipt_refresh-completed";
        public static String STORES_RECEIPT_RefreshSuccessful = "sys_stores_receipt_refresh-successful";
        public static String STORES_RECEIPT_RefreshFailed = "sys_stores_receipt_refresh-failed";
        public static String SURUS_Initialized = "sys_surus_initialized";
        public static String SURUS_InitializeFailed = "sys_surus_initialize-failed";
        public static String SURUS_USER_REFRESH_Complete = "sys_surus_user_refresh_complete";
        public static String UI_Initialized = "sys_ui_initialized";
        public static String UI_InitializeFailed = "sys_ui_initialize-failed";
        public static String USER_PROFILE_EmailConsentChanged = "sys_user_profile_email-consent-changed";
        public static String USER_PROFILE_EmailChanged = "sys_user_profile_email-changed";
        public static String PROFILERS_Initialized = "sys_profilers_initialized";
        public static String PROFILERS_InitializeFailed = "sys_profilers_initialize-failed";
        public static String CONSOLE_COMMAND_DeepLinkFromApplication = "sys_console_command_deep-link-from-application";
        public static String CONSOLE_COMMAND_DeepLinkFromURL = "sys_console_command_deep-link-from-url";
        public static String CONSOLE_COMMAND_BroadcastWithArguments = "sys_console_command_broadcast-with-arguments";
        public static String IVORY_ConfigLoadFailed = "sys_ivory_config-load-failed";
        public static String IVORY_ConfigLoaded = "sys_ivory_config-loaded";
        public static String IVORY_ApplicationInitialized = "sys_ivory_application-initialized";
    }

    /**
     * Metric names use the same "sys_" pattern as the event names.
     */
    public static final class SystemMetrics
    {
        public static String ADS_AD_ImpressionCount = "sys_ads_ad_impression-count";
        public static String ADS_INTERSTITIAL_ShownCTimestamp = "sys_ads_interstitial_shown-ctimestamp";
        public static String ADS_INTERSTITIAL_ShownCount = "sys_ads_interstitial_shown-count";
        public static String APPLICATION_LaunchCount = "sys_application_launch-count";
        public static String APPLICATION_FirstLaunchSTimestamp = "sys_application_first-launch-stimestamp";
        public static String APPLICATION_ResumeCount = "sys_application_resume-count";
        public static String SESSION_ResumeCount = "sys_session_resume-count";
        public static String SESSION_LaunchCTimestamp = "sys_session_launch-ctimestamp";
        public static String SESSION_ResumeCTimestamp = "sys_session_resume-ctimestamp";
        public static String STORES_RECEIPT_RefreshCompleted = "sys_stores_receipt_refresh-completed";
    }

    /**
     * Analytics event names in the same "sys_" pattern. CONSENTS_SdkConsentChanged holds the same
     * text as SystemEvents.CONSENTS_SdkConsentChanged.
     */
    public static final class SystemAnalytics
    {
        public static String CONSENTS_UI_Shown = "sys_consents_ui_shown";
        public static String CONSENTS_UI_Hidden = "sys_consents_ui_hidden";
        public static String CONSENTS_DETAILED_UI_Shown = "sys_consents_detailed_ui_shown";
        public static String CONSENTS_DETAILED_UI_Hidden = "sys_consents_detailed_ui_hidden";
        public static String CONSENTS_DETAILED_UI_AcceptAll = "sys_consents_detailed_ui_accept-all";
        public static String CONSENTS_DETAILED_UI_RejectAll = "sys_consents_detailed_ui_reject-all";
        public static String CONSENTS_DETAILED_UI_ConfirmChoices = "sys_consents_detailed_ui_confirm-choices";
        public static String CONSENTS_UI_AcceptAll = "sys_consents_ui_accept-all";
        public static String CONSENTS_UI_RejectAll = "sys_consents_ui_reject-all";
        public static String CONSENTS_VendorConsentChanged = "sys_consents_vendor-consent-changed";
        public static String CONSENTS_SdkConsentChanged = "sys_consents_sdk-consent-changed";
    }

    /**
     * Constant order is part of the native contract. GetConsentUIType indexes values() with the
     * native int, so 0 is Global, 1 GDPR, 2 CPRA and 3 ValueUnavailable. Inserting or reordering
     * constants silently changes the mapping.
     */
    public enum ConsentUIType
    {
        Global,
        GDPR,
        CPRA,
        ValueUnavailable
    }

    /**
     * The ordinal is what crosses to native in GetUserConsentStatus: StrictlyNecessary is 0,
     * Performance 1, Functional 2, Targeting 3, SocialMedia 4 and ValueUnavailable 5. Reordering
     * changes which category the native side receives.
     */
    public enum ConsentCategory
    {
        StrictlyNecessary,
        Performance,
        Functional,
        Targeting,
        SocialMedia,
        ValueUnavailable
    }

    /**
     * Decoded by index from the native int in GetUserConsentStatus: 0 NotSet, 1 ConsentNotGiven, 2
     * ConsentGiven, 3 ValueUnavailable. Keep this order in step with the native values.
     */
    public enum ConsentStatus
    {
        NotSet,
        ConsentNotGiven,
        ConsentGiven,
        ValueUnavailable
    }

    /**
     * Static natives, callable without going through Instance or any binding.
     */
    public static class ConsentHelper
    {
        public static native boolean ShowPrivacyPolicyWebView();
        public static native String GetPrivacyPolicyURL();
        public static native boolean ShowPrivacyCenter();
        public static native String GetPrivacyCenterText();
        public static native boolean ShowDSARWebView();
    }

    /**
     * Static entry points that take two routes. The user-id, user-property and parameter-string
     * event calls go straight to this class's private natives, while the no-parameter and
     * bundle-only event overloads and the purchase-status property go through Instance.Analytics.
     * The two routes take different argument lists; for example SetUserId here takes two strings,
     * while AnalyticsBinding.SetUserId takes one.
     */
    public static class AnalyticsHelper
    {
        private static native void SetUserIdNative(String userId, String value);

        private static native void SetUserPropertyNative(String name, String value, String scope);

        private static native void LogEventNative(String name, String parameters);

        /**
         * This overload carries the bundle's JSON separately from the parameters string; the
         * two-argument form is used when there is no JSON.
         */
        private static native void LogEventNative(String name, String parameters, String json);

        public static void SetUserId(String userId, String value)
        {
            SetUserIdNative(userId, value);
        }

        public static void SetUserProperty(String name, String value, String scope)
        {
            SetUserPropertyNative(name, value, scope);
        }

        public static void LogEvent(String name, String parameters)
        {
            LogEventNative(name, parameters);
        }

        /**
         * Converts the bundle first, then picks the native overload. For example, a bundle that
         * converts to a non-empty JSON object string goes to the three-argument native. A failed
         * or empty conversion sends only name and parameters.
         */
        public static void LogEvent(String name, String parameters, Bundle bundle)
        {
            // Starting at null means a thrown JSONException leaves json null, which the emptiness
            // check below treats like an empty conversion.
            String json = null;

            try
            {
                json = com.torverel.ivorysdk.core.JSONHelper.BundleToJsonString(bundle);
            }
            catch(JSONException e)
            {
                // An unconvertible bundle is logged without extra parameters
            }

            // TextUtils.isEmpty is true for both null and "", so one check covers a failed
            // conversion and an empty result.
            if(TextUtils.isEmpty(json))
            {
                LogEventNative(name, parameters);
            }
            else
            {
                LogEventNative(name, parameters, json);
            }
        }

        /**
         * Maps each constant to a fixed lowercase value under the "purchase_status" property, for
         * example IAP becomes "iap". A null status throws NullPointerException at the switch, as
         * switching on a null enum does in Java.
         */
        public static void SetPurchaseStatusUserProperty(PurchaseStatus status)
        {
            switch(status)
            {
                case Free:
                {
                    // This goes through the two-argument AnalyticsBinding.SetUserProperty, so no
                    // scope is sent, unlike SetUserProperty above, which passes a scope to its
                    // native.
                    Ivory_Java.Instance.Analytics.SetUserProperty("purchase_status", "free");
                }
                break;

                case Subscriber:
                {
                    Ivory_Java.Instance.Analytics.SetUserProperty("purchase_status", "subscriber");
                }
                break;

                case IAP:
                {
                    Ivory_Java.Instance.Analytics.SetUserProperty("purchase_status", "iap");
                }
                break;
            }
        }

        /**
         * Delegates to the binding instead of a private native, so it takes the same path as
         * AnalyticsBinding.LogEvent(String).
         */
        public static void LogEvent(String name)
        {
            Ivory_Java.Instance.Analytics.LogEvent(name);
        }

        /**
         * Unlike the overload with a parameters string, the converted JSON here becomes the second
         * argument of AnalyticsBinding.LogEvent, taking the place of the parameters string. A null
         * or empty conversion falls back to the name-only call.
         */
        public static void LogEvent(String name, android.os.Bundle bundle)
        {
            String json = null;

            try
            {
                json = com.torverel.ivorysdk.core.JSONHelper.BundleToJsonString(bundle);
            }
            catch(JSONException e)
            {
                // An unconvertible bundle is logged without extra parameters
            }

            if(TextUtils.isEmpty(json))
            {
                Ivory_Java.Instance.Analytics.LogEvent(name);
            }
            else
            {
                Ivory_Java.Instance.Analytics.LogEvent(name, json);
            }
        }
    }

    /**
     * Inner classes like this one can only be constructed inside Ivory_Java because of the private
     * constructor, so the field on Instance is the only copy.
     */
    public class AdTokensBinding
    {
        private AdTokensBinding() {}

        public native boolean IsRenewingTokens();
        public native String GetAdToken(String key);
    }

    /**
     * Most operations come in pairs: a singular form takes one module name, and a plural form
     * takes an array of module names in its place. The Are* queries return one boolean for the
     * whole array.
     */
    public class AdsBinding
    {
        private AdsBinding() {}

        public native boolean IsReady();
        public native void Disable();
        public native boolean Initialize();
        public native boolean HasModule(String name);
        public native boolean IsModuleActive(String name);
        public native void SetActiveModules(String[] names);
        public native boolean IsInterstitialLoaded(String moduleName);
        public native boolean IsRewardedVideoLoaded(String moduleName);
        public native boolean IsBannerShown(String moduleName);
        public native boolean IsBannerAutoPositionEnabled(String moduleName);
        public native void LoadBanner(String moduleName);
        public native void LoadBanners(String[] moduleNames);
        public native View GetBannerView(String moduleName);
        public native View[] GetBannerViews(String[] moduleNames);
        public native void LoadInterstitial(String moduleName);
        public native void LoadInterstitials(String[] moduleNames);
        public native void LoadRewardedVideo(String moduleName);
        public native void LoadRewardedVideos(String[] moduleNames);
        public native boolean ReloadBanner(String moduleName);
        public native boolean ShowBanner(String moduleName);
        public native boolean ShowBanners(String[] moduleNames);
        public native boolean HideBanner(String moduleName);
        public native boolean HideBanners(String[] moduleNames);
        public native boolean ReloadInterstitial(String moduleName);
        public native boolean ShowInterstitial(String moduleName);
        public native boolean ShowInterstitials(String[] moduleNames);
        public native boolean ReloadRewardedVideo(String moduleName);
        public native boolean ShowRewardedVideo(String moduleName);
        public native boolean ShowRewardedVideos(String[] moduleNames);
        public native boolean EnableBannerAutoPosition(String moduleName);
        public native boolean DisableBannerAutoPosition(String moduleName);
        public native boolean EnableBannersAutoPosition(String[] moduleNames);
        public native boolean DisableBannersAutoPosition(String[] moduleNames);

        /**
         * Array-taking queries that return a single boolean for all the names passed.
         */
        public native boolean AreInterstitialsLoaded(String[] moduleNames);
        public native boolean AreRewardedVideosLoaded(String[] moduleNames);
        public native boolean AreBannersShown(String[] moduleNames);
        public native boolean AreBannersAutoPositionEnabled(String[] moduleNames);
    }

    /**
     * Lifecycle calls (IsReady, Disable, Initialize, HasModule, IsModuleActive, SetActiveModules)
     * follow the same shape as the other module bindings. The only Java logic is the ordering in
     * StartModuleProcess.
     */
    public class InAppMessagesBinding
    {
        private InAppMessagesBinding() {}

        public native boolean IsReady();
        public native void Disable();
        public native boolean HasModule(String name);
        public native boolean IsModuleActive(String name);
        public native void SetActiveModules(String[] names);
        public native boolean Initialize();
        public native boolean InitializeModule(String name);

        /**
         * The native entry takes only the two listeners and the module name. Subscription status
         * and tags reach the native side through UserProfileBinding, before this call.
         */
        private native void NativeStartModuleProcess(CompletionListener completion, ActionListener show, String name);

        /**
         * Three steps in a fixed order: store the subscription status, store the tags, then start
         * the native process. Both profile updates are in place before the native call runs;
         * calling the private native directly would skip them.
         */
        public void StartModuleProcess(SubscriptionStatus status, String[] tags, CompletionListener completion,
                                       ActionListener show, String name)
        {
            // Converted to an ordinal by UserProfileBinding.SetAppSubscriptionStatus; a null
            // status throws NullPointerException there, before the tags are set or the process
            // starts.
            Ivory_Java.Instance.UserProfile.SetAppSubscriptionStatus(status);
            Ivory_Java.Instance.UserProfile.SetTags(tags);
            NativeStartModuleProcess(completion, show, name);
        }
    };

    public class LocalizationsBinding
    {
        private LocalizationsBinding() {}

        public native String GetLocalizedText(String identifier);
    }

    /**
     * Trace calls are keyed by a trace ID string, and attributes and metrics are addressed by that
     * same ID plus a name. IncrementTraceMetric takes its increment as a long.
     */
    public class ProfilersBinding
    {
        private ProfilersBinding() {}

        public native boolean IsReady();
        public native void Disable();
        public native void Initialize();
        public native boolean HasModule(String name);
        public native boolean IsModuleActive(String name);
        public native void SetActiveModules(String[] value);
        public native void StartTrace(String traceID);
        public native void StopTrace(String traceID);
        public native void SetTraceAttribute(String traceID, String attribute, String value);
        public native String GetTraceAttribute(String traceID, String attribute);
        public native void IncrementTraceMetric(String traceID, String metric, long value);
    }

    /**
     * Download, cache and apply are separate natives, so a caller can download and cache now and
     * apply later with ApplyCachedRemoteConfig. The typed getters take a default value of their
     * own type, while GetStringValue takes only the key.
     */
    public class RemoteConfigsBinding
    {
        private RemoteConfigsBinding() {}

        public native boolean IsReady();
        public native void Disable();
        public native boolean Initialize();
        public native boolean HasModule(String name);
        public native boolean IsModuleActive(String name);
        public native void SetActiveModules(String[] names);
        public native void DownloadAndCacheRemoteConfig();
        public native void DownloadAndApplyRemoteConfig();
        public native void ApplyCachedRemoteConfig();
        public native String GetStringValue(String key);
        /**
         * The default is passed through to native as a primitive long; the double and boolean
         * getters below follow the same shape.
         */
        public native long GetLongValue(String key, long default_val);
        public native double GetDoubleValue(String key, double default_val);
        public native boolean GetBooleanValue(String key, boolean default_val);
    }

    /**
     * Same module lifecycle methods as the other bindings, plus SetTag, which passes one tag
     * string to native.
     */
    public class NotificationsBinding
    {
        private NotificationsBinding() {}

        public native boolean IsReady();
        public native void Disable();
        public native void Initialize();
        public native boolean HasModule(String name);
        public native boolean IsModuleActive(String name);
        public native void SetActiveModules(String[] names);
        public native void SetTag(String tag);
    }

    /**
     * The getters return boxed types, so they may return null. Assigning the result to a primitive
     * unboxes it and throws NullPointerException when it is null. IsValueSet and IsValueNull are
     * separate native queries on the same id.
     */
    public class MetricsBinding
    {
        private MetricsBinding() {}

        /**
         * Boolean, Long and Double, not primitives, so null is a possible result.
         */
        public native Boolean GetValueBoolean(String id);
        public native Long GetValueLong(String id);
        public native Double GetValueDouble(String id);
        public native String GetValueString(String id);
        public native boolean IsValueSet(String id);
        public native boolean IsValueNull(String id);
    }

    /**
     * Two listener systems sit side by side. One-time, identified and removable listeners are
     * registered straight with native, while system-event listeners are kept in a Java map with
     * one native removable listener per event name fanning out to them.
     */
    public class EventsBinding
    {
        /**
         * Maps an event name to its Java listeners. An entry being present is the Java-side record
         * that a native removable listener was registered for that name. Removing the last
         * listener leaves an empty list in place rather than removing the entry.
         */
        private HashMap<String, ArrayList<SystemEventListener>> _systemEventListeners = new HashMap<>();

        private EventsBinding() {}

        /**
         * All four Emit overloads converge here.
         */
        private native void EmitNative(String eventName, String json, OneTimeListener listener);

        /**
         * "" stands for no payload and null for no listener, so Emit(name) and Emit(name, "")
         * reach native with identical arguments.
         */
        public void Emit(String eventName) { EmitNative(eventName, "", null); }
        public void Emit(String eventName, OneTimeListener listener) { EmitNative(eventName, "", listener); }
        public void Emit(String eventName, String json) { EmitNative(eventName, json, null); }
        public void Emit(String eventName, String json, OneTimeListener listener) { EmitNative(eventName, json, listener); }

        public native void AddOneTimeListener(String eventName, OneTimeListener listener);
        public native void AddListenerWithIdentifier(String eventName, String id, ListenerWithIdentifier listener);
        public native void RemoveListenersWithIdentifier(String id);
        public native void SystemAddRemovableListener(String eventName, RemovableListener listener);

        /**
         * Looks up the list for the name, registers a native removable listener only when no list
         * existed, then appends the Java listener. For example, the first call for a name creates
         * the list and one native listener, and a second call for the same name only appends.
         */
        public void AddSystemEventListener(String eventName, SystemEventListener listener)
        {
            ArrayList<SystemEventListener> listeners = _systemEventListeners.get(eventName);
            // Checked before the map is filled, because the list is created just below and a later
            // null test would no longer tell a new name from a known one.
            boolean nativeListenerAttached = listeners != null;

            // First listener for this name creates its list. The list object stays in the map
            // after it empties, until an emission finds it empty and detaches the native listener.
            if(listeners == null)
            {
                listeners = new ArrayList<>();
                _systemEventListeners.put(eventName, listeners);
            }

            // The native listener is registered once per event and removes itself when no Java listeners remain
            if(!nativeListenerAttached)
            {
                // The lambda captures eventName from this call and reads the map on each emission,
                // so listeners added later for the same name are reached without a new native
                // registration.
                SystemAddRemovableListener(eventName, (String name, String json) ->
                {
                    // The lookup uses the name supplied with the emission, not the captured
                    // eventName.
                    ArrayList<SystemEventListener> registered = _systemEventListeners.get(name);

                    // No Java listeners remain, so the list is dropped and returning true detaches
                    // the native listener. A later AddSystemEventListener registers a new one.
                    if(registered == null || registered.isEmpty())
                    {
                        _systemEventListeners.remove(name);
                        return true;
                    }

                    // A copy, so a listener may remove itself or others while it is invoked.
                    for(SystemEventListener l : new ArrayList<>(registered))
                    {
                        // Each listener receives the eventName captured at registration and the
                        // emitted JSON payload.
                        l.invoke(eventName, json);
                    }

                    // False keeps this native listener registered for later emissions of the
                    // event.
                    return false;
                });
            }

            // Appended after any native registration. An ArrayList allows duplicates, so adding
            // the same listener twice makes it run twice per emission.
            listeners.add(listener);
        }

        /**
         * Returns false when the name was never registered or the listener is not in its list. The
         * native listener is not touched here.
         */
        public boolean RemoveSystemEventListener(String eventName, SystemEventListener listener)
        {
            ArrayList<SystemEventListener> listeners = _systemEventListeners.get(eventName);

            if(listeners == null) return false;

            // ArrayList.remove(Object) drops only the first equal occurrence, so a listener added
            // twice needs two removals. An emptied list stays in the map until the next emission
            // finds it empty.
            return listeners.remove(listener);
        }

        /**
         * Package-private, and uses "" as the empty payload, matching Emit(name).
         */
        void SystemEmit(String eventName) { SystemEmit(eventName, ""); }
        native void SystemEmit(String eventName, String json);
    }

    /**
     * Thin native surface. The ImGui methods return booleans from native; for example
     * ImGuiCheckbox takes the current value and returns a boolean.
     */
    public class DebugBinding
    {
        private DebugBinding() {}

        public native void Show();
        public native void Hide();
        public native boolean IsEnabled();
        public native void AddDiagnostics(String title, String content);
        public native void AddDiagnosticsWithToken(String title, char token, String content);
        public native void AddWarning(String message, boolean sendToServer);
        public native void AddError(String message, boolean sendToServer);
        public native void ImGuiRenderJSON(String json);
        public native void ImGuiText(String text);
        public native void ImGuiTextWrapped(String text);
        public native boolean ImGuiButton(String label);
        public native boolean ImGuiCheckbox(String label, boolean value);
        public native boolean ImGuiCollapsingHeader(String label);
        public native String GetDebugKeywords();
    }

    /**
     * Two wrappers convert between enums and native ints: the category goes out as its ordinal,
     * and the UI type and status come back as indexes into values().
     */
    public class ConsentsBinding
    {
        private ConsentsBinding() {}

        public native boolean IsReady();
        public native void Disable();
        public native void Initialize();
        public native boolean HasModule(String name);
        public native boolean IsModuleActive(String name);
        public native void SetActiveModules(String[] names);
        public native boolean SetCrossDeviceApplicationUserId(String id);
        public native boolean ShowConsentUI();
        public native boolean ShowDetailedConsentUI();
        public native boolean SetConsentId(String identifier, String value);
        public native String GetConsentJSForWebView();

        private native int GetConsentUITypeNative();

        public ConsentUIType GetConsentUIType()
        {
            // Example: a native result of 2 gives ConsentUIType.CPRA. A value below 0 or above 3
            // throws ArrayIndexOutOfBoundsException.
            return ConsentUIType.values()[GetConsentUITypeNative()];
        }

        private native int GetUserConsentStatusNative(int category);

        public ConsentStatus GetUserConsentStatus(ConsentCategory category)
        {
            // Example: Targeting is sent as 3, and a native reply of 2 gives ConsentGiven. A null
            // category throws NullPointerException at ordinal(), and a reply outside 0..3 throws
            // ArrayIndexOutOfBoundsException.
            return ConsentStatus.values()[GetUserConsentStatusNative(category.ordinal())];
        }
    }

    /**
     * The module lifecycle calls match the other bindings; SetUserProperty and both LogEvent forms
     * are used by AnalyticsHelper.
     */
    public class AnalyticsBinding
    {
        private AnalyticsBinding() {}

        public native boolean IsReady();
        public native void Disable();
        public native boolean HasModule(String name);
        public native void Initialize();
        public native boolean IsModuleActive(String name);
        public native void SetActiveModules(String[] names);
        public native void SetUserId(String userID);
        public native void SetUserProperty(String name, String value);
        public native void LogEvent(String eventName);
        public native void LogEvent(String eventName, String parameters);
    }

    /**
     * The public DownloadHTTPFile overload turns the persistence enum into its ordinal for the
     * private native of the same name.
     */
    public class HTTPBinding
    {
        private HTTPBinding() {}

        public native byte[] GetHTTPFileData(String location);
        public native String GetCachedRemoteIvoryConfig();
        public native boolean LoadCachedRemoteIvoryConfig();
        public native boolean IsRemoteIvoryConfigCached();
        public native void DownloadAndCacheRemoteIvoryConfig();

        private native boolean DownloadHTTPFile(String url, String cacheID, int persistence);

        /**
         * Overload resolution picks the int-taking native because ordinal() returns an int; for
         * example PersistentAutoUpdated is sent as 2.
         */
        public boolean DownloadHTTPFile(String url, String cacheID, HTTPFilePersistence persistence)
        {
            return DownloadHTTPFile(url, cacheID, persistence.ordinal());
        }
    }

    /**
     * Purchase takes a product identifier and a payload string, and CompletePurchase takes only
     * the product identifier. GetProducts returns a map whose values are arrays of Product.
     */
    public class StoresBinding
    {
        private StoresBinding() {}

        public native boolean IsReady();
        public native void Disable();
        public native boolean Initialize();
        public native boolean HasModule(String name);
        public native boolean IsModuleActive(String name);
        public native void SetActiveModules(String[] names);
        public native void Purchase(String identifier, String payload);
        public native void RestorePurchases();
        public native void CompletePurchase(String productIdentifier);
        public native Product GetProduct(String productIdentifier);
        public native HashMap<String,Product[]> GetProducts();
        public native Product[] GetProductsFromModule(String name);
    }

    /**
     * Mostly native getters and setters keyed by plain strings or booleans. The
     * subscription-status setter is the only one that converts an enum before crossing to native.
     */
    public class UserProfileBinding
    {
        private UserProfileBinding() {}

        public native void SetTags(String[] tags);
        public native void SetString(final String key, final String value);
        public native String GetString(final String key);
        public native void SetUserEmail(final String userEmail);
        public native String GetUserEmail();
        public native boolean GetUserEmailSendConsent();
        public native void SetUserEmailSendConsent(final boolean userEmailSendConsent);
        public native void SetUserEmailConsent(final boolean userEmailConsent);
        public native boolean GetUserEmailConsent();
        public native void SetUserPhoneNumber(final String userPhoneNumber);
        public native boolean IsDebugReportActive();
        public native boolean IsDebugFlagActive(final String flag, final boolean onByDefault);
        public native void SetDebugFlagActive(final String flag, final boolean active);
        public native void SetAppBundlesToken(String authToken);
        public native int GetAppBundlesId();
        public native void SetAppBundlesId(int appBundlesId);
        public native String GetUserId();

        private native void SetAppSubscriptionStatus(int status);

        /**
         * Sends the ordinal: NonSubscriber 0, Subscriber 1, ReturningNonSubscriber 2. Reordering
         * SubscriptionStatus changes what the native side stores.
         */
        public void SetAppSubscriptionStatus(SubscriptionStatus status) { SetAppSubscriptionStatus(status.ordinal()); }
    }

    public class SURUSBinding
    {
        private SURUSBinding() {}

        public native boolean IsReady();
        public native boolean RefreshUserInformation();
        public native boolean IsAppBundlesBundledProduct();
    }

    /**
     * Called by EventsBinding's per-name fan-out with the registration event name and the emitted
     * JSON string.
     */
    public interface SystemEventListener
    {
        void invoke(String eventName, String json);
    }

    /**
     * Passed with Emit or AddOneTimeListener straight to native; Emit passes null when no listener
     * is given.
     */
    public interface OneTimeListener
    {
        void invoke(String eventName, String json);
    }

    public interface ListenerWithIdentifier
    {
        void invoke(String eventName, String json);
    }

    /**
     * The boolean result matters: the lambda in AddSystemEventListener returns true only after
     * dropping the map entry for an event with no Java listeners left, and returns false
     * otherwise.
     */
    public interface RemovableListener
    {
        boolean invoke(String eventName, String json);
    }

    /**
     * Passed together with ActionListener to the native in-app message process started by
     * StartModuleProcess.
     */
    public interface CompletionListener
    {
        void invoke(String identifier);
    }

    public interface ActionListener
    {
        void invoke(String identifier, String action);
    }

    /**
     * Used only as a switch key in SetPurchaseStatusUserProperty, which covers all three
     * constants, so a new constant would set no property until a case is added.
     */
    public enum PurchaseStatus
    {
        Free,
        Subscriber,
        IAP
    }

    /**
     * The ordinal is the value stored through UserProfileBinding, so constant order is part of the
     * native contract.
     */
    public enum SubscriptionStatus
    {
        NonSubscriber,
        Subscriber,
        ReturningNonSubscriber
    }

    /**
     * Sent to native as its ordinal: None 0, Persistent 1, PersistentAutoUpdated 2.
     */
    public enum HTTPFilePersistence
    {
        None,
        Persistent,
        PersistentAutoUpdated
    }
}
