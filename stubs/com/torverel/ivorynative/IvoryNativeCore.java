package com.torverel.ivorynative;

import android.app.Application;
import android.view.View;

import com.torverel.ivorysdk.core.AdModuleBridgeHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.ivorysdk.core.Product;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's native core (libivorysdk_core and libc++_shared are not here): Robolectric
 * shadows for the native methods that the Java code declares, listed in robolectric.properties.
 * Each call prints "native <method> <arguments>" and is kept in calls. Event listeners are kept per
 * event name and called on SystemEmit and Emit; a localized text is its identifier; user-profile
 * strings and debug flags are kept; consents are ready once Initialize is called; banners are placed
 * at the bottom centre; the debug panel prints what it would draw. Other queries return the empty
 * value of their type.
 */
public final class IvoryNativeCore
{
    /** Every native call, as printed without the "native " prefix. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** Debug panel labels that a script has marked pressed (answered once) or open. */
    public static final Set<String> pressed = ConcurrentHashMap.newKeySet();
    public static final Set<String> open = ConcurrentHashMap.newKeySet();
    /** Consent state that the native consent module holds: the UI type and status by category ordinal. */
    public static volatile int consentUIType = 0;
    public static final Map<Integer, Integer> consentStatuses = new ConcurrentHashMap<>();
    public static volatile boolean consentsReady;
    public static final Map<String, String> adTokens = new ConcurrentHashMap<>();
    public static volatile boolean renewingTokens;

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static final Map<String, String> userProfile = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> debugFlags = new ConcurrentHashMap<>();
    private static final Set<String> initializedAdNetworks = ConcurrentHashMap.newKeySet();

    private IvoryNativeCore() {}

    private static final class Listener
    {
        final String eventName;
        final String id;
        final Object callback;

        Listener(String eventName, String id, Object callback)
        {
            this.eventName = eventName;
            this.id = id;
            this.callback = callback;
        }
    }

    private static <T> T call(T result, String method, Object... args)
    {
        StringBuilder line = new StringBuilder(method);
        for (Object arg : args)
        {
            line.append(' ');
            if (arg == null || arg instanceof CharSequence || arg instanceof Number || arg instanceof Boolean || arg instanceof Character)
                line.append(arg);
            else if (arg instanceof Object[])
                line.append(Arrays.deepToString((Object[]) arg));
            else
                line.append(arg.getClass().getSimpleName()).append('@').append(Integer.toHexString(System.identityHashCode(arg)));
        }
        calls.add(line.toString());
        System.out.println("native " + line);
        return result;
    }

    /** Calls each listener of the event in the order added; one-time ones and removable ones that answer true are dropped. */
    private static void emit(String eventName, String json, Ivory_Java.OneTimeListener once, String method)
    {
        call(null, method, eventName, json);
        for (Listener listener : listeners)
        {
            if (!listener.eventName.equals(eventName))
                continue;
            if (listener.callback instanceof Ivory_Java.RemovableListener)
            {
                if (((Ivory_Java.RemovableListener) listener.callback).invoke(eventName, json))
                    listeners.remove(listener);
            }
            else if (listener.callback instanceof Ivory_Java.OneTimeListener)
            {
                listeners.remove(listener);
                ((Ivory_Java.OneTimeListener) listener.callback).invoke(eventName, json);
            }
            else
                ((Ivory_Java.ListenerWithIdentifier) listener.callback).invoke(eventName, json);
        }
        if (once != null)
            once.invoke(eventName, json);
    }

    /** A new process: the native core starts empty. */
    public static void reset()
    {
        calls.clear();
        pressed.clear();
        open.clear();
        consentUIType = 0;
        consentStatuses.clear();
        consentsReady = false;
        adTokens.clear();
        renewingTokens = false;
        listeners.clear();
        userProfile.clear();
        debugFlags.clear();
        initializedAdNetworks.clear();
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java", isInAndroidSdk = false)
    public static class ShadowIvory_Java
    {
        @Implementation protected boolean LoadConfig(String key) { return call(false, "LoadConfig", key); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$ConsentHelper", isInAndroidSdk = false)
    public static class ShadowConsentHelper
    {
        @Implementation protected static boolean ShowPrivacyPolicyWebView() { return call(false, "ShowPrivacyPolicyWebView"); }
        @Implementation protected static String GetPrivacyPolicyURL() { return call("", "GetPrivacyPolicyURL"); }
        @Implementation protected static boolean ShowPrivacyCenter() { return call(false, "ShowPrivacyCenter"); }
        @Implementation protected static String GetPrivacyCenterText() { return call("", "GetPrivacyCenterText"); }
        @Implementation protected static boolean ShowDSARWebView() { return call(false, "ShowDSARWebView"); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$AnalyticsHelper", isInAndroidSdk = false)
    public static class ShadowAnalyticsHelper
    {
        @Implementation protected static void SetUserIdNative(String userId, String value) { call(null, "SetUserIdNative", userId, value); }
        @Implementation protected static void SetUserPropertyNative(String name, String value, String scope) { call(null, "SetUserPropertyNative", name, value, scope); }
        @Implementation protected static void LogEventNative(String name, String parameters) { call(null, "LogEventNative", name, parameters); }
        @Implementation protected static void LogEventNative(String name, String parameters, String json) { call(null, "LogEventNative", name, parameters, json); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$AdTokensBinding", isInAndroidSdk = false)
    public static class ShadowAdTokensBinding
    {
        @Implementation protected boolean IsRenewingTokens() { return call(renewingTokens, "IsRenewingTokens"); }
        @Implementation protected String GetAdToken(String key) { return call(adTokens.getOrDefault(key, ""), "GetAdToken", key); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$AdsBinding", isInAndroidSdk = false)
    public static class ShadowAdsBinding
    {
        @Implementation protected boolean IsReady() { return call(false, "IsReady"); }
        @Implementation protected void Disable() { call(null, "Disable"); }
        @Implementation protected boolean Initialize() { return call(false, "Initialize"); }
        @Implementation protected boolean HasModule(String name) { return call(false, "HasModule", name); }
        @Implementation protected boolean IsModuleActive(String name) { return call(false, "IsModuleActive", name); }
        @Implementation protected void SetActiveModules(String[] names) { call(null, "SetActiveModules", names); }
        @Implementation protected boolean IsInterstitialLoaded(String moduleName) { return call(false, "IsInterstitialLoaded", moduleName); }
        @Implementation protected boolean IsRewardedVideoLoaded(String moduleName) { return call(false, "IsRewardedVideoLoaded", moduleName); }
        @Implementation protected boolean IsBannerShown(String moduleName) { return call(false, "IsBannerShown", moduleName); }
        @Implementation protected boolean IsBannerAutoPositionEnabled(String moduleName) { return call(false, "IsBannerAutoPositionEnabled", moduleName); }
        @Implementation protected void LoadBanner(String moduleName) { call(null, "LoadBanner", moduleName); }
        @Implementation protected void LoadBanners(String[] moduleNames) { call(null, "LoadBanners", moduleNames); }
        @Implementation protected View GetBannerView(String moduleName) { return call(null, "GetBannerView", moduleName); }
        @Implementation protected View[] GetBannerViews(String[] moduleNames) { return call(new View[0], "GetBannerViews", moduleNames); }
        @Implementation protected void LoadInterstitial(String moduleName) { call(null, "LoadInterstitial", moduleName); }
        @Implementation protected void LoadInterstitials(String[] moduleNames) { call(null, "LoadInterstitials", moduleNames); }
        @Implementation protected void LoadRewardedVideo(String moduleName) { call(null, "LoadRewardedVideo", moduleName); }
        @Implementation protected void LoadRewardedVideos(String[] moduleNames) { call(null, "LoadRewardedVideos", moduleNames); }
        @Implementation protected boolean ReloadBanner(String moduleName) { return call(false, "ReloadBanner", moduleName); }
        @Implementation protected boolean ShowBanner(String moduleName) { return call(false, "ShowBanner", moduleName); }
        @Implementation protected boolean ShowBanners(String[] moduleNames) { return call(false, "ShowBanners", moduleNames); }
        @Implementation protected boolean HideBanner(String moduleName) { return call(false, "HideBanner", moduleName); }
        @Implementation protected boolean HideBanners(String[] moduleNames) { return call(false, "HideBanners", moduleNames); }
        @Implementation protected boolean ReloadInterstitial(String moduleName) { return call(false, "ReloadInterstitial", moduleName); }
        @Implementation protected boolean ShowInterstitial(String moduleName) { return call(false, "ShowInterstitial", moduleName); }
        @Implementation protected boolean ShowInterstitials(String[] moduleNames) { return call(false, "ShowInterstitials", moduleNames); }
        @Implementation protected boolean ReloadRewardedVideo(String moduleName) { return call(false, "ReloadRewardedVideo", moduleName); }
        @Implementation protected boolean ShowRewardedVideo(String moduleName) { return call(false, "ShowRewardedVideo", moduleName); }
        @Implementation protected boolean ShowRewardedVideos(String[] moduleNames) { return call(false, "ShowRewardedVideos", moduleNames); }
        @Implementation protected boolean EnableBannerAutoPosition(String moduleName) { return call(false, "EnableBannerAutoPosition", moduleName); }
        @Implementation protected boolean DisableBannerAutoPosition(String moduleName) { return call(false, "DisableBannerAutoPosition", moduleName); }
        @Implementation protected boolean EnableBannersAutoPosition(String[] moduleNames) { return call(false, "EnableBannersAutoPosition", moduleNames); }
        @Implementation protected boolean DisableBannersAutoPosition(String[] moduleNames) { return call(false, "DisableBannersAutoPosition", moduleNames); }
        @Implementation protected boolean AreInterstitialsLoaded(String[] moduleNames) { return call(false, "AreInterstitialsLoaded", moduleNames); }
        @Implementation protected boolean AreRewardedVideosLoaded(String[] moduleNames) { return call(false, "AreRewardedVideosLoaded", moduleNames); }
        @Implementation protected boolean AreBannersShown(String[] moduleNames) { return call(false, "AreBannersShown", moduleNames); }
        @Implementation protected boolean AreBannersAutoPositionEnabled(String[] moduleNames) { return call(false, "AreBannersAutoPositionEnabled", moduleNames); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$InAppMessagesBinding", isInAndroidSdk = false)
    public static class ShadowInAppMessagesBinding
    {
        @Implementation protected boolean IsReady() { return call(false, "IsReady"); }
        @Implementation protected void Disable() { call(null, "Disable"); }
        @Implementation protected boolean HasModule(String name) { return call(false, "HasModule", name); }
        @Implementation protected boolean IsModuleActive(String name) { return call(false, "IsModuleActive", name); }
        @Implementation protected void SetActiveModules(String[] names) { call(null, "SetActiveModules", names); }
        @Implementation protected boolean Initialize() { return call(false, "Initialize"); }
        @Implementation protected boolean InitializeModule(String name) { return call(false, "InitializeModule", name); }
        @Implementation protected void NativeStartModuleProcess(Ivory_Java.CompletionListener completion, Ivory_Java.ActionListener show, String name) { call(null, "NativeStartModuleProcess", completion, show, name); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$LocalizationsBinding", isInAndroidSdk = false)
    public static class ShadowLocalizationsBinding
    {
        @Implementation protected String GetLocalizedText(String identifier) { return call(identifier, "GetLocalizedText", identifier); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$ProfilersBinding", isInAndroidSdk = false)
    public static class ShadowProfilersBinding
    {
        @Implementation protected boolean IsReady() { return call(false, "IsReady"); }
        @Implementation protected void Disable() { call(null, "Disable"); }
        @Implementation protected void Initialize() { call(null, "Initialize"); }
        @Implementation protected boolean HasModule(String name) { return call(false, "HasModule", name); }
        @Implementation protected boolean IsModuleActive(String name) { return call(false, "IsModuleActive", name); }
        @Implementation protected void SetActiveModules(String[] value) { call(null, "SetActiveModules", value); }
        @Implementation protected void StartTrace(String traceID) { call(null, "StartTrace", traceID); }
        @Implementation protected void StopTrace(String traceID) { call(null, "StopTrace", traceID); }
        @Implementation protected void SetTraceAttribute(String traceID, String attribute, String value) { call(null, "SetTraceAttribute", traceID, attribute, value); }
        @Implementation protected String GetTraceAttribute(String traceID, String attribute) { return call("", "GetTraceAttribute", traceID, attribute); }
        @Implementation protected void IncrementTraceMetric(String traceID, String metric, long value) { call(null, "IncrementTraceMetric", traceID, metric, value); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$RemoteConfigsBinding", isInAndroidSdk = false)
    public static class ShadowRemoteConfigsBinding
    {
        @Implementation protected boolean IsReady() { return call(false, "IsReady"); }
        @Implementation protected void Disable() { call(null, "Disable"); }
        @Implementation protected boolean Initialize() { return call(false, "Initialize"); }
        @Implementation protected boolean HasModule(String name) { return call(false, "HasModule", name); }
        @Implementation protected boolean IsModuleActive(String name) { return call(false, "IsModuleActive", name); }
        @Implementation protected void SetActiveModules(String[] names) { call(null, "SetActiveModules", names); }
        @Implementation protected void DownloadAndCacheRemoteConfig() { call(null, "DownloadAndCacheRemoteConfig"); }
        @Implementation protected void DownloadAndApplyRemoteConfig() { call(null, "DownloadAndApplyRemoteConfig"); }
        @Implementation protected void ApplyCachedRemoteConfig() { call(null, "ApplyCachedRemoteConfig"); }
        @Implementation protected String GetStringValue(String key) { return call("", "GetStringValue", key); }
        @Implementation protected long GetLongValue(String key, long default_val) { return call(default_val, "GetLongValue", key, default_val); }
        @Implementation protected double GetDoubleValue(String key, double default_val) { return call(default_val, "GetDoubleValue", key, default_val); }
        @Implementation protected boolean GetBooleanValue(String key, boolean default_val) { return call(default_val, "GetBooleanValue", key, default_val); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$NotificationsBinding", isInAndroidSdk = false)
    public static class ShadowNotificationsBinding
    {
        @Implementation protected boolean IsReady() { return call(false, "IsReady"); }
        @Implementation protected void Disable() { call(null, "Disable"); }
        @Implementation protected void Initialize() { call(null, "Initialize"); }
        @Implementation protected boolean HasModule(String name) { return call(false, "HasModule", name); }
        @Implementation protected boolean IsModuleActive(String name) { return call(false, "IsModuleActive", name); }
        @Implementation protected void SetActiveModules(String[] names) { call(null, "SetActiveModules", names); }
        @Implementation protected void SetTag(String tag) { call(null, "SetTag", tag); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$MetricsBinding", isInAndroidSdk = false)
    public static class ShadowMetricsBinding
    {
        @Implementation protected Boolean GetValueBoolean(String id) { return call(null, "GetValueBoolean", id); }
        @Implementation protected Long GetValueLong(String id) { return call(null, "GetValueLong", id); }
        @Implementation protected Double GetValueDouble(String id) { return call(null, "GetValueDouble", id); }
        @Implementation protected String GetValueString(String id) { return call(null, "GetValueString", id); }
        @Implementation protected boolean IsValueSet(String id) { return call(false, "IsValueSet", id); }
        @Implementation protected boolean IsValueNull(String id) { return call(false, "IsValueNull", id); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$EventsBinding", isInAndroidSdk = false)
    public static class ShadowEventsBinding
    {
        @Implementation
        protected void EmitNative(String eventName, String json, Ivory_Java.OneTimeListener listener)
        {
            emit(eventName, json, listener, "EmitNative");
        }
        @Implementation
        protected void AddOneTimeListener(String eventName, Ivory_Java.OneTimeListener listener)
        {
            call(null, "AddOneTimeListener", eventName);
            listeners.add(new Listener(eventName, null, listener));
        }
        @Implementation
        protected void AddListenerWithIdentifier(String eventName, String id, Ivory_Java.ListenerWithIdentifier listener)
        {
            call(null, "AddListenerWithIdentifier", eventName, id);
            listeners.add(new Listener(eventName, id, listener));
        }
        @Implementation
        protected void RemoveListenersWithIdentifier(String id)
        {
            call(null, "RemoveListenersWithIdentifier", id);
            listeners.removeIf(l -> id.equals(l.id));
        }
        @Implementation
        protected void SystemAddRemovableListener(String eventName, Ivory_Java.RemovableListener listener)
        {
            call(null, "SystemAddRemovableListener", eventName);
            listeners.add(new Listener(eventName, null, listener));
        }
        @Implementation
        protected void SystemEmit(String eventName, String json)
        {
            emit(eventName, json, null, "SystemEmit");
        }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$DebugBinding", isInAndroidSdk = false)
    public static class ShadowDebugBinding
    {
        @Implementation protected void Show() { call(null, "Show"); }
        @Implementation protected void Hide() { call(null, "Hide"); }
        @Implementation protected boolean IsEnabled() { return call(false, "IsEnabled"); }
        @Implementation protected void AddDiagnostics(String title, String content) { call(null, "AddDiagnostics", title, content); }
        @Implementation protected void AddDiagnosticsWithToken(String title, char token, String content) { call(null, "AddDiagnosticsWithToken", title, token, content); }
        @Implementation protected void AddWarning(String message, boolean sendToServer) { call(null, "AddWarning", message, sendToServer); }
        @Implementation protected void AddError(String message, boolean sendToServer) { call(null, "AddError", message, sendToServer); }
        @Implementation protected void ImGuiRenderJSON(String json) { call(null, "ImGuiRenderJSON", json); }
        @Implementation protected void ImGuiText(String text) { call(null, "ImGuiText", text); }
        @Implementation protected void ImGuiTextWrapped(String text) { call(null, "ImGuiTextWrapped", text); }
        @Implementation protected boolean ImGuiButton(String label) { return call(pressed.remove(label), "ImGuiButton", label); }
        @Implementation
        protected boolean ImGuiCheckbox(String label, boolean value)
        {
            // A press toggles the box
            return call(pressed.remove(label) != value, "ImGuiCheckbox", label, value);
        }
        @Implementation protected boolean ImGuiCollapsingHeader(String label) { return call(open.contains(label), "ImGuiCollapsingHeader", label); }
        @Implementation protected String GetDebugKeywords() { return call("", "GetDebugKeywords"); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$ConsentsBinding", isInAndroidSdk = false)
    public static class ShadowConsentsBinding
    {
        @Implementation protected boolean IsReady() { return call(consentsReady, "IsReady"); }
        @Implementation protected void Disable() { call(null, "Disable"); }
        @Implementation
        protected void Initialize()
        {
            call(null, "Initialize");
            consentsReady = true;
        }
        @Implementation protected boolean HasModule(String name) { return call(false, "HasModule", name); }
        @Implementation protected boolean IsModuleActive(String name) { return call(false, "IsModuleActive", name); }
        @Implementation protected void SetActiveModules(String[] names) { call(null, "SetActiveModules", names); }
        @Implementation protected boolean SetCrossDeviceApplicationUserId(String id) { return call(false, "SetCrossDeviceApplicationUserId", id); }
        @Implementation protected boolean ShowConsentUI() { return call(false, "ShowConsentUI"); }
        @Implementation protected boolean ShowDetailedConsentUI() { return call(false, "ShowDetailedConsentUI"); }
        @Implementation protected boolean SetConsentId(String identifier, String value) { return call(false, "SetConsentId", identifier, value); }
        @Implementation protected String GetConsentJSForWebView() { return call("", "GetConsentJSForWebView"); }
        @Implementation protected int GetConsentUITypeNative() { return call(consentUIType, "GetConsentUITypeNative"); }
        @Implementation protected int GetUserConsentStatusNative(int category) { return call(consentStatuses.getOrDefault(category, 0), "GetUserConsentStatusNative", category); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$AnalyticsBinding", isInAndroidSdk = false)
    public static class ShadowAnalyticsBinding
    {
        @Implementation protected boolean IsReady() { return call(false, "IsReady"); }
        @Implementation protected void Disable() { call(null, "Disable"); }
        @Implementation protected boolean HasModule(String name) { return call(false, "HasModule", name); }
        @Implementation protected void Initialize() { call(null, "Initialize"); }
        @Implementation protected boolean IsModuleActive(String name) { return call(false, "IsModuleActive", name); }
        @Implementation protected void SetActiveModules(String[] names) { call(null, "SetActiveModules", names); }
        @Implementation protected void SetUserId(String userID) { call(null, "SetUserId", userID); }
        @Implementation protected void SetUserProperty(String name, String value) { call(null, "SetUserProperty", name, value); }
        @Implementation protected void LogEvent(String eventName) { call(null, "LogEvent", eventName); }
        @Implementation protected void LogEvent(String eventName, String parameters) { call(null, "LogEvent", eventName, parameters); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$HTTPBinding", isInAndroidSdk = false)
    public static class ShadowHTTPBinding
    {
        @Implementation protected byte[] GetHTTPFileData(String location) { return call(new byte[0], "GetHTTPFileData", location); }
        @Implementation protected String GetCachedRemoteIvoryConfig() { return call("", "GetCachedRemoteIvoryConfig"); }
        @Implementation protected boolean LoadCachedRemoteIvoryConfig() { return call(false, "LoadCachedRemoteIvoryConfig"); }
        @Implementation protected boolean IsRemoteIvoryConfigCached() { return call(false, "IsRemoteIvoryConfigCached"); }
        @Implementation protected void DownloadAndCacheRemoteIvoryConfig() { call(null, "DownloadAndCacheRemoteIvoryConfig"); }
        @Implementation protected boolean DownloadHTTPFile(String url, String cacheID, int persistence) { return call(false, "DownloadHTTPFile", url, cacheID, persistence); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$StoresBinding", isInAndroidSdk = false)
    public static class ShadowStoresBinding
    {
        @Implementation protected boolean IsReady() { return call(false, "IsReady"); }
        @Implementation protected void Disable() { call(null, "Disable"); }
        @Implementation protected boolean Initialize() { return call(false, "Initialize"); }
        @Implementation protected boolean HasModule(String name) { return call(false, "HasModule", name); }
        @Implementation protected boolean IsModuleActive(String name) { return call(false, "IsModuleActive", name); }
        @Implementation protected void SetActiveModules(String[] names) { call(null, "SetActiveModules", names); }
        @Implementation protected void Purchase(String identifier, String payload) { call(null, "Purchase", identifier, payload); }
        @Implementation protected void RestorePurchases() { call(null, "RestorePurchases"); }
        @Implementation protected void CompletePurchase(String productIdentifier) { call(null, "CompletePurchase", productIdentifier); }
        @Implementation protected Product GetProduct(String productIdentifier) { return call(null, "GetProduct", productIdentifier); }
        @Implementation protected HashMap<String,Product[]> GetProducts() { return call(new HashMap<>(), "GetProducts"); }
        @Implementation protected Product[] GetProductsFromModule(String name) { return call(new Product[0], "GetProductsFromModule", name); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$UserProfileBinding", isInAndroidSdk = false)
    public static class ShadowUserProfileBinding
    {
        @Implementation protected void SetTags(String[] tags) { call(null, "SetTags", tags); }
        @Implementation
        protected void SetString(String key, String value)
        {
            call(null, "SetString", key, value);
            userProfile.put(key, value);
        }
        @Implementation protected String GetString(String key) { return call(userProfile.getOrDefault(key, ""), "GetString", key); }
        @Implementation protected void SetUserEmail(String userEmail) { call(null, "SetUserEmail", userEmail); }
        @Implementation protected String GetUserEmail() { return call("", "GetUserEmail"); }
        @Implementation protected boolean GetUserEmailSendConsent() { return call(false, "GetUserEmailSendConsent"); }
        @Implementation protected void SetUserEmailSendConsent(boolean userEmailSendConsent) { call(null, "SetUserEmailSendConsent", userEmailSendConsent); }
        @Implementation protected void SetUserEmailConsent(boolean userEmailConsent) { call(null, "SetUserEmailConsent", userEmailConsent); }
        @Implementation protected boolean GetUserEmailConsent() { return call(false, "GetUserEmailConsent"); }
        @Implementation protected void SetUserPhoneNumber(String userPhoneNumber) { call(null, "SetUserPhoneNumber", userPhoneNumber); }
        @Implementation protected boolean IsDebugReportActive() { return call(false, "IsDebugReportActive"); }
        @Implementation protected boolean IsDebugFlagActive(String flag, boolean onByDefault) { return call(debugFlags.getOrDefault(flag, onByDefault), "IsDebugFlagActive", flag, onByDefault); }
        @Implementation
        protected void SetDebugFlagActive(String flag, boolean active)
        {
            call(null, "SetDebugFlagActive", flag, active);
            debugFlags.put(flag, active);
        }
        @Implementation protected void SetAppBundlesToken(String authToken) { call(null, "SetAppBundlesToken", authToken); }
        @Implementation protected int GetAppBundlesId() { return call(0, "GetAppBundlesId"); }
        @Implementation protected void SetAppBundlesId(int appBundlesId) { call(null, "SetAppBundlesId", appBundlesId); }
        @Implementation protected String GetUserId() { return call("", "GetUserId"); }
        @Implementation protected void SetAppSubscriptionStatus(int status) { call(null, "SetAppSubscriptionStatus", status); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.Ivory_Java$SURUSBinding", isInAndroidSdk = false)
    public static class ShadowSURUSBinding
    {
        @Implementation protected boolean IsReady() { return call(false, "IsReady"); }
        @Implementation protected boolean RefreshUserInformation() { return call(false, "RefreshUserInformation"); }
        @Implementation protected boolean IsAppBundlesBundledProduct() { return call(false, "IsAppBundlesBundledProduct"); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.PlatformHelper", isInAndroidSdk = false)
    public static class ShadowPlatformHelper
    {
        @Implementation protected void AddUserData(String key, String type) { call(null, "AddUserData", key, type); }
        @Implementation protected int GetLogLevelNative() { return call(0, "GetLogLevelNative"); }
        @Implementation protected void Initialize(Application application) { call(null, "Initialize", application); }
        @Implementation protected long GetSystemTimestamp() { return call(System.currentTimeMillis(), "GetSystemTimestamp"); }
        @Implementation protected void GrantTosPpConsent() { call(null, "GrantTosPpConsent"); }
        @Implementation protected void HandleBroadcastWithArguments(String broadcastName, String arguments) { call(null, "HandleBroadcastWithArguments", broadcastName, arguments); }
        @Implementation protected boolean HasTosPpConsent() { return call(false, "HasTosPpConsent"); }
        @Implementation protected void LogErrorNative(String text) { call(null, "LogErrorNative", text); }
        @Implementation protected void LogInfoNative(String text) { call(null, "LogInfoNative", text); }
        @Implementation protected void LogWarningNative(String text) { call(null, "LogWarningNative", text); }
        @Implementation protected void StartConsentProcess(PlatformHelper.CompletionListener listener) { call(null, "StartConsentProcess", listener); }
        @Implementation protected void StartTosPpConsentProcess(PlatformHelper.CompletionListener listener) { call(null, "StartTosPpConsentProcess", listener); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.NativeHTTPTaskInstance", isInAndroidSdk = false)
    public static class ShadowNativeHTTPTaskInstance
    {
        @Implementation protected void OnCompleted() { call(null, "OnCompleted"); }
        @Implementation protected void OnError(long statusCode, String errorMsg) { call(null, "OnError", statusCode, errorMsg); }
        @Implementation protected void OnProgress(long receivedSizeBytes, long totalSizeBytes) { call(null, "OnProgress", receivedSizeBytes, totalSizeBytes); }
        @Implementation protected void OnResponse(String requestIdentifier, String sanitizedURL, long httpStatusCode) { call(null, "OnResponse", requestIdentifier, sanitizedURL, httpStatusCode); }
    }

    @Implements(className = "com.torverel.ivorysdk.core.AdModuleBridgeHelper", isInAndroidSdk = false)
    public static class ShadowAdModuleBridgeHelper
    {
        @Implementation protected void OnInitializedNative() { call(null, "OnInitializedNative"); }
        @Implementation protected void OnInitializeFailedNative(String errorMessage) { call(null, "OnInitializeFailedNative", errorMessage); }
        @Implementation protected void OnBannerLoadingNative(AdModuleBridgeHelper.BannerAdInstance bannerInstance) { call(null, "OnBannerLoadingNative", bannerInstance); }
        @Implementation protected void OnBannerLoadedNative(AdModuleBridgeHelper.BannerAdInstance bannerInstance) { call(null, "OnBannerLoadedNative", bannerInstance); }
        @Implementation protected void OnBannerLoadFailedNative(AdModuleBridgeHelper.BannerAdInstance bannerInstance, String errorMessage) { call(null, "OnBannerLoadFailedNative", bannerInstance, errorMessage); }
        @Implementation protected void OnBannerShownNative(AdModuleBridgeHelper.BannerAdInstance bannerInstance) { call(null, "OnBannerShownNative", bannerInstance); }
        @Implementation protected void OnBannerHiddenNative(AdModuleBridgeHelper.BannerAdInstance bannerInstance) { call(null, "OnBannerHiddenNative", bannerInstance); }
        @Implementation protected void OnBannerModalShownNative(AdModuleBridgeHelper.BannerAdInstance bannerInstance) { call(null, "OnBannerModalShownNative", bannerInstance); }
        @Implementation protected void OnBannerModalHiddenNative(AdModuleBridgeHelper.BannerAdInstance bannerInstance) { call(null, "OnBannerModalHiddenNative", bannerInstance); }
        @Implementation protected void OnBannerModalClickedNative(AdModuleBridgeHelper.BannerAdInstance bannerInstance) { call(null, "OnBannerModalClickedNative", bannerInstance); }
        @Implementation protected void OnInterstitialLoadingNative(@ClassName("com.torverel.ivorysdk.core.AdModuleBridgeHelper$InterstitialAdInstance") Object interstitialInstance) { call(null, "OnInterstitialLoadingNative", interstitialInstance); }
        @Implementation protected void OnInterstitialLoadedNative(@ClassName("com.torverel.ivorysdk.core.AdModuleBridgeHelper$InterstitialAdInstance") Object interstitialInstance) { call(null, "OnInterstitialLoadedNative", interstitialInstance); }
        @Implementation protected void OnInterstitialLoadFailedNative(@ClassName("com.torverel.ivorysdk.core.AdModuleBridgeHelper$InterstitialAdInstance") Object interstitialInstance, String errorMessage) { call(null, "OnInterstitialLoadFailedNative", interstitialInstance, errorMessage); }
        @Implementation protected void OnInterstitialWillShowNative(@ClassName("com.torverel.ivorysdk.core.AdModuleBridgeHelper$InterstitialAdInstance") Object interstitialInstance) { call(null, "OnInterstitialWillShowNative", interstitialInstance); }
        @Implementation protected void OnInterstitialShownNative(@ClassName("com.torverel.ivorysdk.core.AdModuleBridgeHelper$InterstitialAdInstance") Object interstitialInstance) { call(null, "OnInterstitialShownNative", interstitialInstance); }
        @Implementation protected void OnInterstitialHiddenNative(@ClassName("com.torverel.ivorysdk.core.AdModuleBridgeHelper$InterstitialAdInstance") Object interstitialInstance) { call(null, "OnInterstitialHiddenNative", interstitialInstance); }
        @Implementation protected void OnInterstitialWillHideNative(@ClassName("com.torverel.ivorysdk.core.AdModuleBridgeHelper$InterstitialAdInstance") Object interstitialInstance) { call(null, "OnInterstitialWillHideNative", interstitialInstance); }
        @Implementation protected void OnInterstitialClickedNative(@ClassName("com.torverel.ivorysdk.core.AdModuleBridgeHelper$InterstitialAdInstance") Object interstitialInstance) { call(null, "OnInterstitialClickedNative", interstitialInstance); }
        @Implementation protected void OnInterstitialExpiredNative(@ClassName("com.torverel.ivorysdk.core.AdModuleBridgeHelper$InterstitialAdInstance") Object interstitialInstance) { call(null, "OnInterstitialExpiredNative", interstitialInstance); }
        @Implementation protected void OnRewardedVideoLoadingNative(Object rewardedVideoInstance) { call(null, "OnRewardedVideoLoadingNative", rewardedVideoInstance); }
        @Implementation protected void OnRewardedVideoLoadedNative(Object rewardedVideoInstance) { call(null, "OnRewardedVideoLoadedNative", rewardedVideoInstance); }
        @Implementation protected void OnRewardedVideoLoadFailedNative(Object rewardedVideoInstance, String errorMessage) { call(null, "OnRewardedVideoLoadFailedNative", rewardedVideoInstance, errorMessage); }
        @Implementation protected void OnRewardedVideoWillShowNative(Object rewardedVideoInstance) { call(null, "OnRewardedVideoWillShowNative", rewardedVideoInstance); }
        @Implementation protected void OnRewardedVideoShownNative(Object rewardedVideoInstance) { call(null, "OnRewardedVideoShownNative", rewardedVideoInstance); }
        @Implementation protected void OnRewardedVideoHiddenNative(Object rewardedVideoInstance) { call(null, "OnRewardedVideoHiddenNative", rewardedVideoInstance); }
        @Implementation protected void OnRewardedVideoWillHideNative(Object rewardedVideoInstance) { call(null, "OnRewardedVideoWillHideNative", rewardedVideoInstance); }
        @Implementation protected void OnRewardedVideoClickedNative(Object rewardedVideoInstance) { call(null, "OnRewardedVideoClickedNative", rewardedVideoInstance); }
        @Implementation protected void OnRewardedVideoExpiredNative(Object rewardedVideoInstance) { call(null, "OnRewardedVideoExpiredNative", rewardedVideoInstance); }
        @Implementation protected void OnRewardedVideoPlayFailedNative(Object rewardedVideoInstance, String errorMessage) { call(null, "OnRewardedVideoPlayFailedNative", rewardedVideoInstance, errorMessage); }
        @Implementation protected void OnRewardedVideoRewardedNative(Object rewardedVideoInstance, String rewardType) { call(null, "OnRewardedVideoRewardedNative", rewardedVideoInstance, rewardType); }
        @Implementation protected void OnAdImpressionTrackedNative(String impressionJson) { call(null, "OnAdImpressionTrackedNative", impressionJson); }
        @Implementation protected String GetAdNetworkIdValue(String networkId, String key) { return call("", "GetAdNetworkIdValue", networkId, key); }
        @Implementation
        protected float[] BannerComputePosition(AdModuleBridgeHelper.BannerAdInstance bannerAdInstance, float width, float height, float containerWidth, float containerHeight)
        {
            // Bottom centre of the container
            return call(new float[]{(containerWidth - width) / 2, containerHeight - height}, "BannerComputePosition", width, height, containerWidth, containerHeight);
        }
        @Implementation protected static boolean TrySettingAdNetworkInitialized(String name) { return call(initializedAdNetworks.add(name), "TrySettingAdNetworkInitialized", name); }
        @Implementation protected static boolean IsAdNetworkInitialized(String name) { return call(initializedAdNetworks.contains(name), "IsAdNetworkInitialized", name); }
    }

    @Implements(className = "com.torverel.ivorysdk.firebase.FirebaseModuleBridgeHelper", isInAndroidSdk = false)
    public static class ShadowFirebaseModuleBridgeHelper
    {
        @Implementation protected void OnGetTokenNative(String token) { call(null, "OnGetTokenNative", token); }
        @Implementation protected void OnRemoteConfigApplied(boolean applied) { call(null, "OnRemoteConfigApplied", applied); }
        @Implementation protected void OnRemoteConfigApplyFailed() { call(null, "OnRemoteConfigApplyFailed"); }
        @Implementation protected void OnRemoteConfigDownloaded() { call(null, "OnRemoteConfigDownloaded"); }
        @Implementation protected void OnRemoteConfigDownloadFailed() { call(null, "OnRemoteConfigDownloadFailed"); }
    }

    @Implements(className = "com.torverel.ivorysdk.firebase.IvoryFirebaseMessagingService", isInAndroidSdk = false)
    public static class ShadowIvoryFirebaseMessagingService extends ShadowService
    {
        @Implementation protected void OnMessageReceived(String jsonString) { call(null, "OnMessageReceived", jsonString); }
        @Implementation protected void OnNewTokenNative(String token) { call(null, "OnNewTokenNative", token); }
    }
}
