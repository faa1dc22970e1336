/*
 * Bridges ad-network adapters, implemented by subclasses, to a native layer for banners,
 * interstitials and rewarded videos. Subclasses supply the network-specific load, reload, show,
 * hide and unload operations, while this class keeps per-placement wrapper instances around the
 * network objects they return. Network callbacks enter through the protected final On... methods,
 * which scan the instance lists for the owner of a reference and forward the event to the matching
 * On...Native method. Wrappers register with PlatformHelper as activity lifecycle listeners, so
 * they create missing references, move views between activities and replay load state when the
 * foreground activity changes. Initialize(String) stores the display density that every
 * dp-to-pixel conversion here uses; until it runs the density stays 1.
 */
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdModuleBridgeHelper
{
    /**
     * Network-specific start-up, reached from the private Initialize(String) only after a
     * non-finishing activity was found and the display density was stored; it receives the raw
     * settings JSON string unparsed.
     */
    protected abstract boolean Initialize(Activity activity, String adNetworkInitSettingsJson);

    // BANNER

    /**
     * Abstract method that shall be overriden by mediated networks to return specific <c>BannerAdInstance</c>
     */
    protected abstract BannerAdInstance CreateBannerAdInstance(String adNetwork, float width, float height, String[] adUnitIds, float[] widths, float[] heights, String[] bidderNames, String[] bidderParamsJsons);

    /**
     * Abstract method that is called when banner instance is being reloaded
     * @return Success or failure of reload
     */
    protected abstract boolean ReloadBanner(BannerReference bannerInstance);

    /**
     * Abstract method that is called when banner instance is being hidden
     * @return Success or failure of hiding
     */
    protected abstract boolean HideBanner(BannerReference bannerInstance);

    /**
     * Abstract method that is called when banner instance is being shown
     * @return Success or failure of showing
     */
    protected abstract boolean ShowBanner(BannerReference bannerInstance);

    /**
     * Abstract method that is called when banner is no longer needed
     */
    protected abstract void UnloadBanner(BannerReference bannerInstance);

    /**
     * Creates one network banner for the given activity from an AdUnitData entry, with width and
     * height in dp. The activity-bound wrapper skips a null result.
     */
    protected abstract BannerReference LoadBanner(Activity activity, String adUnitId, float width, float height, String bidderName, JSONObject bidderParamsJSON);


    /**
     * Default check: a banner counts as shown when the network view itself is VISIBLE, regardless
     * of whether its parent container is visible or attached. Subclasses may override it.
     */
    protected boolean IsBannerShown(BannerReference bannerInstance)
    {
        return bannerInstance.GetBannerView().getVisibility() == View.VISIBLE;
    }

    /**
     * Container view for one named banner placement. Its children are network banner views, and it
     * stays registered as a lifecycle listener from construction until Destroy. The ad unit list
     * is fixed at construction; only the index into it changes.
     */
    public static abstract class BannerAdInstance extends FrameLayout implements PlatformHelper.IvoryActivityLifecycleListener
    {
        /**
         * Load parameters for one ad unit, built once in the constructor from the parallel arrays
         * and handed to LoadBanner unchanged for every reference created from it.
         */
        private static class AdUnitData
        {
            public String _adUnitId;
            public float _width;
            public float _height;
            public String _bidderName;
            /**
             * Null when the source string was null or empty, or when parsing it failed.
             */
            public JSONObject _bidderParamsJSON;

            AdUnitData(String adUnitId, float width, float height, String bidderName, JSONObject bidderParamsJSON)
            {
                _adUnitId = adUnitId;
                _width = width;
                _height = height;
                _bidderName = bidderName;
                _bidderParamsJSON = bidderParamsJSON;
            }
        }
        /**
         * Per-reference progress: Loading on creation and after a successful reload, Loaded or
         * LoadFailed only when the network callbacks report.
         */
        protected enum LoadState
        {
            Loading,
            Loaded,
            LoadFailed
        }

        /**
         * Owner used for every network call, for the display density and for the native
         * notifications.
         */
        protected final AdModuleBridgeHelper _adModuleBridgeHelper;

        /**
         * Lookup key in the outer LoadBanner, so two requests with the same name share one
         * instance.
         */
        private String _name;
        /**
         * Placement width in dp; zero or less means the container fills its parent's width.
         */
        private float _width;
        private float _height;

        /**
         * When true, resume handlers, UpdateBannerLayout and UpdateOrientation re-attach the
         * container to the activity's content view and recompute its margins.
         */
        protected boolean _autoAttachToRootView = false;

        /**
         * Index into _adUnitDatas used by every new load. Changing it affects only references
         * created afterwards; existing references keep the unit they were loaded with.
         */
        private int _adUnitDataIndex = 0;
        private ArrayList<AdUnitData> _adUnitDatas = new ArrayList<>();

        /**
         * The arrays are parallel: each one is read at every index of adUnitIds, so any shorter
         * array throws ArrayIndexOutOfBoundsException here.
         */
        public BannerAdInstance(AdModuleBridgeHelper adModuleBridgeHelper, String name, float width, float height,
                                String[] adUnitIds, float[] widths, float[] heights, String[] bidderNames, String[] bidderParamsJsons)
        {
            // The container is built on the application context, not on an activity. The network
            // views inside it keep their own activity contexts, which the subclasses compare to
            // tell which reference belongs to the focused activity.
            super(PlatformHelper.Instance.GetApplication());

            _adModuleBridgeHelper = adModuleBridgeHelper;

            _name = name;
            _width = width;
            _height = height;

            for (int adUnitIndex = 0; adUnitIndex < adUnitIds.length; ++adUnitIndex) {
                JSONObject adUnitBidderParams = null;
                // A null or empty parameter string leaves this unit's params null. A parse failure
                // is printed and also leaves null, so the unit is still added and loads without
                // bidder params.
                if (bidderParamsJsons[adUnitIndex] != null && !bidderParamsJsons[adUnitIndex].isEmpty()) {
                    try {
                        adUnitBidderParams = JSONHelper.JsonStringToJson(bidderParamsJsons[adUnitIndex], false);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                _adUnitDatas.add(new AdUnitData(
                        adUnitIds[adUnitIndex],
                        widths[adUnitIndex],
                        heights[adUnitIndex],
                        bidderNames[adUnitIndex],
                        adUnitBidderParams));
            }

            // width and height are needed to correctly display banner in Android
            setLayoutParams(new LayoutParams(_width > 0 ? (int) (_width * adModuleBridgeHelper._displayDensity) : ViewGroup.LayoutParams.MATCH_PARENT, (int) (_height * adModuleBridgeHelper._displayDensity)));

            // Registration happens inside the base constructor, before a subclass constructor body
            // runs, so lifecycle events can reach this instance from construction onward.
            PlatformHelper.Instance.AddIvoryActivityLifecycleListener(this);
        }

        /**
         * Only unregisters the lifecycle listener. Subclasses extend this to remove the container
         * from its parent and unload their references.
         */
        public void Destroy()
        {
            PlatformHelper.Instance.RemoveIvoryActivityLifecycleListener(this);
        }

        /**
         * Lets the outer dispatchers route shown, hidden and modal events to the instance that
         * owns a network reference.
         */
        protected abstract boolean HandlesBannerReference(BannerReference bannerReference);

        /**
         * Both load callbacks return true when the reference belongs to this instance, which stops
         * the outer dispatch loop.
         */
        public abstract boolean OnBannerViewLoaded(BannerReference bannerReference);
        public abstract boolean OnBannerViewLoadFailed(BannerReference bannerReference, String errorMessage);

        /**
         * With force, a reference in any state except Loading is reloaded. Without force, only
         * failed loads are retried.
         */
        public abstract boolean Reload(boolean force);
        protected abstract void CreateBannerReferences();
        protected abstract void DestroyBannerReferences();

        public abstract boolean IsLoaded();
        public abstract boolean IsLoading();
        public abstract boolean HasLoadFailed();

        public abstract boolean IsShown();
        public abstract boolean Show();
        public abstract boolean Hide();

        /**
         * No range check is done here; an index outside the list surfaces as
         * IndexOutOfBoundsException at the next GetCurrentAdUnitData call.
         */
        private void SetAdUnitIndex(int adUnitIndex)
        {
            _adUnitDataIndex = adUnitIndex;
        }

        protected AdUnitData GetCurrentAdUnitData()
        {
            return _adUnitDatas.get(_adUnitDataIndex);
        }

        /**
         * Empty lifecycle handlers so each subclass overrides only the events it reacts to.
         */
        @Override
        public void OnActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void OnActivityStarted(Activity activity) {}
        @Override
        public void OnActivityResumed(Activity activity) {}
        @Override
        public void OnActivityPaused(Activity activity) {}
        @Override
        public void OnActivityStopped(Activity activity) {}
        @Override
        public void OnActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void OnActivityDestroyed(Activity activity) {}

        public boolean GetAutoAttachToRootView()
        {
            return _autoAttachToRootView;
        }
        public void SetAutoAttachToRootView(boolean autoAttachToRootView)
        {
            _autoAttachToRootView = autoAttachToRootView;
        }
        /**
         * Puts the container into the given activity's content view, moving it there if needed,
         * then asks the native side for a position and applies it as pixel margins.
         */
        public void AttachToRootView(Activity activity)
        {
            // The content view is the frame in the activity window that holds the app's own
            // layout.
            ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            ViewGroup viewParent = (ViewGroup) getParent();
            // Not attached anywhere yet, so it is simply added to this activity's content view.
            if (viewParent == null) {
                contentView.addView(this);
                viewParent = contentView;
            }
            else if (!viewParent.getContext().equals(activity) || viewParent.getId() != android.R.id.content) {
                viewParent.removeView(this);
                contentView.addView(this);
                viewParent = contentView;
            }

            // The cast relies on the params being FrameLayout.LayoutParams, as set in the
            // constructor, since only those carry leftMargin and topMargin.
            LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
            // MATCH_PARENT is negative, so a full-width banner falls back to the parent's measured
            // width, which is why the parent must already be laid out.
            float width = layoutParams.width > 0 ? layoutParams.width : viewParent.getWidth();
            // The native side works in dp: container and banner sizes are divided by density. For
            // example, a 1080 px wide parent at density 3 is passed as 360.
            float computedPosition[] = _adModuleBridgeHelper.BannerComputePosition(this, width / _adModuleBridgeHelper._displayDensity, layoutParams.height / _adModuleBridgeHelper._displayDensity, viewParent.getWidth() / _adModuleBridgeHelper._displayDensity, viewParent.getHeight() / _adModuleBridgeHelper._displayDensity);
            // The returned x and y are dp and become pixel margins; y = 600 at density 3 gives a
            // topMargin of 1800.
            layoutParams.leftMargin = (int) (computedPosition[0] * _adModuleBridgeHelper._displayDensity);
            layoutParams.topMargin = (int) (computedPosition[1] * _adModuleBridgeHelper._displayDensity);
            // Setting the params again triggers a new layout, so the new margins take effect.
            this.setLayoutParams(layoutParams);
        }
        /**
         * Removes the container only when its parent is a content view; a container placed in any
         * other layout stays where it is.
         */
        public void DetachFromRootView()
        {
            ViewGroup viewParent = (ViewGroup) getParent();
            if (viewParent != null && viewParent.getId() == android.R.id.content) {
                viewParent.removeView(this);
            }
        }
    }

    /**
     * Keeps one network banner per live activity. Only the reference of the focused activity has
     * its view inside the container at a time, and only that reference's load events reach the
     * native side; the others are replayed when their activity resumes.
     */
    protected static class ActivityBannerAdInstance extends BannerAdInstance
    {
        /**
         * The activity treated as foreground: set on construction, on the first creation while it
         * is null, and on every resume; cleared on destruction.
         */
        private Activity _focusedActivity = null;
        /**
         * One entry per activity reference. HashMap iteration order is unspecified, so every
         * aggregate query below checks all entries.
         */
        private HashMap<BannerReference, LoadState> _bannerReferences = new HashMap<>();

        public ActivityBannerAdInstance(AdModuleBridgeHelper adModuleBridgeHelper, String name, float width, float height,
                                        String[] adUnitIds, float[] widths, float[] heights, String[] bidderNames, String[] bidderParamsJsons)
        {
            super(adModuleBridgeHelper, name, width, height, adUnitIds, widths, heights, bidderNames, bidderParamsJsons);

            // Focus must be set before CreateBannerReferences, which uses it to decide which view
            // becomes a child. The map field is initialized only after super() returns, so loading
            // cannot move into the base constructor.
            _focusedActivity = PlatformHelper.Instance.GetActivity();

            CreateBannerReferences();
        }

        protected boolean HandlesBannerReference(BannerReference bannerReference)
        {
            return _bannerReferences.containsKey(bannerReference);
        }

        public boolean OnBannerViewLoaded(BannerReference bannerReference)
        {
            if (_bannerReferences.containsKey(bannerReference)) {
                // State is recorded for any owned reference, but the native side is told only
                // about the focused activity's banner. Background results are replayed by
                // OnActivityResumed.
                _bannerReferences.put(bannerReference, LoadState.Loaded);
                if (_focusedActivity != null && _focusedActivity.equals(bannerReference.GetBannerView().getContext())) {
                    _adModuleBridgeHelper.OnBannerLoadedNative(this);
                }
                return true;
            }
            return false;
        }

        public boolean OnBannerViewLoadFailed(BannerReference bannerReference, String errorMessage)
        {
            if (_bannerReferences.containsKey(bannerReference)) {
                _bannerReferences.put(bannerReference, LoadState.LoadFailed);
                if (_focusedActivity != null && _focusedActivity.equals(bannerReference.GetBannerView().getContext())) {
                    _adModuleBridgeHelper.OnBannerLoadFailedNative(this, errorMessage);
                }
                return true;
            }
            return false;
        }

        /**
         * With states A Loaded, B LoadFailed and C Loading, no force reloads only B, while force
         * reloads A and B. Returns true only if a reference of the focused activity reloaded
         * successfully.
         */
        public boolean Reload(boolean forceReload)
        {
            boolean isReloadingForeground = false;

            BannerReference bannerReference = null;
            boolean success;
            for (Map.Entry<BannerReference, LoadState> bannerReferenceEntry : _bannerReferences.entrySet()) {
                bannerReference = bannerReferenceEntry.getKey();
                success = false;
                if ((forceReload && bannerReferenceEntry.getValue() != LoadState.Loading) || bannerReferenceEntry.getValue() == LoadState.LoadFailed) {
                    success = _adModuleBridgeHelper.ReloadBanner(bannerReference);
                    if (success) {
                        // Updating an entry's value during iteration is allowed because it is not
                        // a structural change to the map.
                        bannerReferenceEntry.setValue(LoadState.Loading);
                        if (_focusedActivity != null && _focusedActivity.equals(bannerReference.GetBannerView().getContext())) {
                            isReloadingForeground = true;
                            _adModuleBridgeHelper.OnBannerLoadingNative(this);
                        }
                    }
                }
            }
            return isReloadingForeground;
        }

        /**
         * Loads one banner per non-finishing activity with the current ad unit, skips null
         * results, and marks each reference Loading. Only the focused activity's view is added as
         * a child.
         */
        protected void CreateBannerReferences()
        {
            for (Activity activity : PlatformHelper.Instance.GetActivities()) {
                if (activity.isFinishing()) {
                    continue;
                }
                BannerReference bannerReference = _adModuleBridgeHelper.LoadBanner(
                        activity,
                        GetCurrentAdUnitData()._adUnitId,
                        GetCurrentAdUnitData()._width,
                        GetCurrentAdUnitData()._height,
                        GetCurrentAdUnitData()._bidderName,
                        GetCurrentAdUnitData()._bidderParamsJSON);
                if (bannerReference != null) {
                    _bannerReferences.put(bannerReference, LoadState.Loading);
                    if(activity.equals(_focusedActivity)) {
                        this.addView(bannerReference.GetBannerView());
                    }
                }
            }
        }

        protected void DestroyBannerReferences()
        {
            // Views are detached before the references are unloaded. Clearing the map makes every
            // later query see an empty set.
            this.removeAllViews();
            for (BannerReference bannerReference : _bannerReferences.keySet()) {
                _adModuleBridgeHelper.UnloadBanner(bannerReference);
            }
            _bannerReferences.clear();
        }

        @Override
        public void Destroy()
        {
            // PlatformHelper callbacks are unregistered in this call
            super.Destroy();
            //  Remove view from parent view
            ViewGroup viewParent = (ViewGroup) getParent();
            // Leaves any parent, not only a content view, so the destroyed container is no longer
            // in any hierarchy.
            if (viewParent != null) {
                viewParent.removeView(this);
            }
            //  Callee is responsible to destroy native references
            DestroyBannerReferences();
        }

        @Override
        public boolean IsLoaded()
        {
            // True only when every reference is Loaded. With no references the loop never runs and
            // the result is true.
            for (LoadState loadState : _bannerReferences.values()) {
                if (loadState != LoadState.Loaded) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean IsLoading()
        {
            // True when any reference is still loading; false for an empty map.
            for (LoadState loadState : _bannerReferences.values()) {
                if (loadState == LoadState.Loading) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean HasLoadFailed()
        {
            for (LoadState loadState : _bannerReferences.values()) {
                if (loadState == LoadState.LoadFailed) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean IsShown()
        {
            // True as soon as any activity's banner view is visible.
            for (BannerReference bannerReference : _bannerReferences.keySet()) {
                if (_adModuleBridgeHelper.IsBannerShown(bannerReference))
                {
                    return true;
                }
            }
            return false;
        }
        @Override
        public boolean Show()
        {
            // Non-short-circuit |= calls ShowBanner on every reference. The result is true if at
            // least one call succeeded.
            boolean showCalled = false;
            for (BannerReference bannerReference : _bannerReferences.keySet()) {
                showCalled |= _adModuleBridgeHelper.ShowBanner(bannerReference);
            }
            return showCalled;
        }
        @Override
        public boolean Hide()
        {
            // Starts true and uses non-short-circuit &=, so every reference is hidden even after
            // one fails. The result is true only if all succeeded, including when the map is
            // empty.
            boolean hideCalled = true;
            for (BannerReference bannerReference : _bannerReferences.keySet()) {
                hideCalled &= _adModuleBridgeHelper.HideBanner(bannerReference);
            }
            return hideCalled;
        }

        @Override
        public void OnActivityCreated(Activity activity, Bundle bundle)
        {
            // Adopts the first created activity as focus only when nothing holds focus yet.
            if (_focusedActivity == null) {
                _focusedActivity = activity;
            }

            // An activity that already has a reference, for example one loaded in the constructor,
            // gets no second one.
            for (BannerReference bannerReference : _bannerReferences.keySet()) {
                if (activity.equals(bannerReference.GetBannerView().getContext())) {
                    return;
                }
            }
            BannerReference bannerReference = _adModuleBridgeHelper.LoadBanner(
                    activity,
                    GetCurrentAdUnitData()._adUnitId,
                    GetCurrentAdUnitData()._width,
                    GetCurrentAdUnitData()._height,
                    GetCurrentAdUnitData()._bidderName,
                    GetCurrentAdUnitData()._bidderParamsJSON);
            if (bannerReference != null) {
                // The new banner follows the visibility of the existing ones: if any existing
                // banner is shown, this one is shown too, so every activity agrees.
                if (IsShown()) {
                    _adModuleBridgeHelper.ShowBanner(bannerReference);
                }
                _bannerReferences.put(bannerReference, LoadState.Loading);
                // The new view is not added as a child here; OnActivityResumed moves it into the
                // container.
                if (activity.equals(_focusedActivity)) {
                    _adModuleBridgeHelper.OnBannerLoadingNative(this);
                }
            }
        }
        @Override
        public void OnActivityResumed(Activity activity)
        {
            boolean foregroundSwitched;
            // A resume of a different activity moves focus, which triggers the state replay below.
            if (!activity.equals(_focusedActivity)) {
                foregroundSwitched = true;
                _focusedActivity = activity;
            } else {
                foregroundSwitched = false;
            }

            if (_autoAttachToRootView) {
                // post to make sure that the parent of this view has gotten its measurements already
                activity.getWindow().getDecorView().findViewById(android.R.id.content).post(new Runnable() {
                    @Override
                    public void run() {
                        if (_autoAttachToRootView) {
                            AttachToRootView(activity);
                        }
                    }
                });
            }

            // Finds the resumed activity's reference and moves its view into the container,
            // leaving a previous parent first.
            for(Map.Entry<BannerReference, LoadState> bannerInfo : _bannerReferences.entrySet()){
                BannerReference bannerReference = bannerInfo.getKey();
                if (activity.equals(bannerReference.GetBannerView().getContext())) {
                    ViewGroup viewParent = (ViewGroup) bannerReference.GetBannerView().getParent();
                    if (viewParent != this)
                    {
                        if (viewParent != null) {
                            viewParent.removeView(bannerReference.GetBannerView());
                        }
                        this.addView(bannerReference.GetBannerView());
                    }
                    // On a focus change, the stored state of the new foreground banner is sent to
                    // the native side so it matches that banner.
                    if (foregroundSwitched) {
                        switch (bannerInfo.getValue()) {
                            case Loading:
                                _adModuleBridgeHelper.OnBannerLoadingNative(this);
                                break;
                            case Loaded:
                                _adModuleBridgeHelper.OnBannerLoadedNative(this);
                                break;
                            case LoadFailed:
                                _adModuleBridgeHelper.OnBannerLoadFailedNative(this, "Has failed to load in background");
                                break;
                        }
                    }
                    // OnActivityCreated keeps one reference per activity, so the search stops at
                    // the first match.
                    break;
                }
            }
        }
        @Override
        public void OnActivityStopped(Activity activity)
        {
            // Only the focused activity's stop detaches the container; the detach applies only
            // while it sits in a content view.
            if (activity.equals(_focusedActivity)) {
                DetachFromRootView();
            }
        }
        @Override
        public void OnActivityDestroyed(Activity activity)
        {
            for(BannerReference bannerReference : _bannerReferences.keySet()) {
                if (activity.equals(bannerReference.GetBannerView().getContext())) {
                    // Removal comes before unloading, and the return follows at once, because
                    // continuing the for-each over a changed key set would throw
                    // ConcurrentModificationException.
                    _bannerReferences.remove(bannerReference);
                    _adModuleBridgeHelper.UnloadBanner(bannerReference);
                    return;
                }
            }
            if (activity.equals(_focusedActivity)) {
                _focusedActivity = null;
            }
        }
        @Override
        public void OnActivityPaused(Activity activity)
        {
            // The paused activity's view leaves the container; OnActivityResumed puts it back.
            for(BannerReference bannerReference : _bannerReferences.keySet()){
                if (activity.equals(bannerReference.GetBannerView().getContext())) {
                    this.removeView(bannerReference.GetBannerView());
                    break;
                }
            }
        }
    }

    /**
     * Loads one network banner against the activity that is current at construction and never
     * follows other activities. Its only lifecycle reaction is re-attaching the container on
     * resume.
     */
    public static class SingleBannerAdInstance extends BannerAdInstance
    {
        BannerReference _bannerReference = null;
        /**
         * Meaningful only while _bannerReference is non-null; every query checks for the reference
         * first.
         */
        LoadState _state = LoadState.Loading;

        public SingleBannerAdInstance(AdModuleBridgeHelper adModuleBridgeHelper, String adNetwork, float width, float height,
                                      String[] adUnitIds, float[] widths, float[] heights, String[] bidderNames, String[] bidderParamsJsons)
        {
            super(adModuleBridgeHelper, adNetwork, width, height, adUnitIds, widths, heights, bidderNames, bidderParamsJsons);

            CreateBannerReferences();
        }

        protected boolean HandlesBannerReference(BannerReference bannerReference)
        {
            // Identity comparison: only the exact network object this wrapper loaded matches.
            return _bannerReference != null && _bannerReference == bannerReference;
        }

        /**
         * No focus check here, since there is a single reference: every owned load result is
         * forwarded to the native side.
         */
        public boolean OnBannerViewLoaded(BannerReference bannerReference)
        {
            if (_bannerReference != null && _bannerReference == bannerReference) {
                _state = LoadState.Loaded;
                _adModuleBridgeHelper.OnBannerLoadedNative(this);
                return true;
            }
            return false;
        }

        public boolean OnBannerViewLoadFailed(BannerReference bannerReference, String errorMessage)
        {
            if (_bannerReference != null && _bannerReference == bannerReference) {
                _state = LoadState.LoadFailed;
                _adModuleBridgeHelper.OnBannerLoadFailedNative(this, errorMessage);
                return true;
            }
            return false;
        }

        public boolean Reload(boolean forceReload)
        {
            //  If we already have a banner pending load or we haven't loaded the banner yet, we don't need to reload
            boolean success = false;
            // For example, state Loaded without force returns false with no network call. Loading
            // is reported only when the network accepted the reload.
            if (_bannerReference != null && ((forceReload && _state != LoadState.Loading) || _state == LoadState.LoadFailed)) {
                success = _adModuleBridgeHelper.ReloadBanner(_bannerReference);
                if (success) {
                    _state = LoadState.Loading;
                    _adModuleBridgeHelper.OnBannerLoadingNative(this);
                }
            }
            return success;
        }

        protected void CreateBannerReferences()
        {
            // Without a live current activity, no reference is created and every query method
            // returns false.
            Activity activity = PlatformHelper.Instance.GetActivity();
            if (activity != null && !activity.isFinishing()) {
                _bannerReference = _adModuleBridgeHelper.LoadBanner(
                        activity,
                        GetCurrentAdUnitData()._adUnitId,
                        GetCurrentAdUnitData()._width,
                        GetCurrentAdUnitData()._height,
                        GetCurrentAdUnitData()._bidderName,
                        GetCurrentAdUnitData()._bidderParamsJSON);
                _state = LoadState.Loading;
                this.addView(_bannerReference.GetBannerView());
            }
        }

        protected void DestroyBannerReferences()
        {
            this.removeAllViews();

            // The reference is unloaded after its view has left the container, then dropped so the
            // queries treat the instance as empty.
            if (_bannerReference != null) {
                _adModuleBridgeHelper.UnloadBanner(_bannerReference);
            }
            _bannerReference = null;
        }

        @Override
        public void Destroy()
        {
            // PlatformHelper callbacks are unregistered in this call
            super.Destroy();
            // State returns to its initial value before the reference is released.
            _state = LoadState.Loading;
            //  Callee is responsible to destroy native references
            DestroyBannerReferences();
        }

        @Override
        public boolean IsLoaded()
        {
            return _bannerReference != null && _state == LoadState.Loaded;
        }

        @Override
        public boolean IsLoading()
        {
            return _bannerReference != null && _state == LoadState.Loading;
        }

        @Override
        public boolean HasLoadFailed()
        {
            return _bannerReference != null && _state == LoadState.LoadFailed;
        }

        @Override
        public boolean IsShown()
        {
            return _bannerReference != null && _adModuleBridgeHelper.IsBannerShown(_bannerReference);
        }

        @Override
        public boolean Show()
        {
            return _bannerReference != null && _adModuleBridgeHelper.ShowBanner(_bannerReference);
        }
        @Override
        public boolean Hide()
        {
            return _bannerReference != null && _adModuleBridgeHelper.HideBanner(_bannerReference);
        }

        /**
         * Only re-attaches the container. The reference stays bound to the activity it was created
         * for.
         */
        @Override
        public void OnActivityResumed(Activity activity)
        {
            if (_autoAttachToRootView) {
                // post to make sure that the parent of this view has gotten its measurements already
                activity.getWindow().getDecorView().findViewById(android.R.id.content).post(new Runnable() {
                    @Override
                    public void run() {
                        if (_autoAttachToRootView) {
                            AttachToRootView(activity);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reuses an instance with the same name and retries only its failed loads, because the reload
     * is not forced. The size and ad unit arguments are ignored in that case. Otherwise the
     * subclass factory builds one, and adding it to the list lets callbacks reach it.
     */
    private BannerAdInstance LoadBanner(String name, float width, float height,
                                       String[] adUnitIds, float[] widths, float[] heights, String[] bidderNames, String[] bidderParamsJsons)
    {
        for (BannerAdInstance loadedInstance : _bannerAdInstances) {
            if (loadedInstance._name.equals(name)) {
                // be safe and try to reload before returning the loaded instance
                loadedInstance.Reload(false);
                return loadedInstance;
            }
        }

        BannerAdInstance bannerAdInstance = CreateBannerAdInstance(name, width, height, adUnitIds, widths, heights, bidderNames, bidderParamsJsons);
        _bannerAdInstances.add(bannerAdInstance);
        return bannerAdInstance;
    }

    /**
     * Forced, so loaded banners are refreshed too, though references still loading are left alone.
     */
    private boolean ReloadBanner(BannerAdInstance bannerAdInstance)
    {
        return bannerAdInstance.Reload(true);
    }
    private boolean ShowBanner(BannerAdInstance bannerAdInstance)
    {
        return bannerAdInstance.Show();
    }
    private boolean HideBanner(BannerAdInstance bannerAdInstance)
    {
        return bannerAdInstance.Hide();
    }
    private boolean IsBannerShown(BannerAdInstance bannerAdInstance)
    {
        return bannerAdInstance.IsShown();
    }
    private void SetAdUnitIndex(BannerAdInstance bannerAdInstance, int adUnitIndex)
    {
        bannerAdInstance.SetAdUnitIndex(adUnitIndex);
    }
    /**
     * Destroy runs first, then the instance leaves the list, so the dispatchers stop routing
     * events to it.
     */
    private void UnloadBanner(BannerAdInstance bannerAdInstance)
    {
        bannerAdInstance.Destroy();
        _bannerAdInstances.remove(bannerAdInstance);
    }

    /**
     * Linear scan in creation order; the first instance that claims the reference ends the search.
     * An unclaimed reference is dropped without notice.
     */
    protected final void OnBannerLoaded(BannerReference bannerReference)
    {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if (bannerAdInstance.OnBannerViewLoaded(bannerReference)) {
                break;
            }
        }
    }
    protected final void OnBannerLoadFailed(BannerReference bannerReference, String errorMessage)
    {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if (bannerAdInstance.OnBannerViewLoadFailed(bannerReference, errorMessage)) {
                break;
            }
        }
    }
    /**
     * Ownership comes from HandlesBannerReference, and no load state changes; only the native side
     * hears about the event.
     */
    protected final void OnBannerShown(BannerReference bannerReference)
    {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if (bannerAdInstance.HandlesBannerReference(bannerReference)) {
                OnBannerShownNative(bannerAdInstance);
                break;
            }
        }
    }
    protected final void OnBannerHidden(BannerReference bannerReference)
    {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if (bannerAdInstance.HandlesBannerReference(bannerReference)) {
                OnBannerHiddenNative(bannerAdInstance);
                break;
            }
        }
    }

    /**
     * The modal events follow the same lookup and forward to their own native method.
     */
    protected final void OnBannerModalShown(BannerReference bannerReference)
    {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if (bannerAdInstance.HandlesBannerReference(bannerReference)) {
                OnBannerModalShownNative(bannerAdInstance);
                break;
            }
        }
    }
    protected final void OnBannerModalClicked(BannerReference bannerReference)
    {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if (bannerAdInstance.HandlesBannerReference(bannerReference)) {
                OnBannerModalClickedNative(bannerAdInstance);
                break;
            }
        }
    }
    protected final void OnBannerModalHidden(BannerReference bannerReference)
    {
        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if (bannerAdInstance.HandlesBannerReference(bannerReference)) {
                OnBannerModalHiddenNative(bannerAdInstance);
                break;
            }
        }
    }


    // INTERSTITIALS

    /**
     * Abstract method that is called when interstitial instance is being reloaded
     * @return Success or failure of reload
     */
    protected abstract boolean ReloadInterstitial(Object interstitialInstance);

    /**
     * Abstract method that is called when interstitial instance is being shown
     * @return Success or failure of showing
     */
    protected abstract boolean ShowInterstitial(Object interstitialInstance);

    /**
     * Abstract method that is called when interstitial is no longer needed
     */
    protected abstract void UnloadInterstitial(Object interstitialInstance);

    /**
     * Abstract method that is called to load an interstitial for the given activity
     * @return Interstitial reference, or null if none could be created
     */
    protected abstract Object LoadInterstitial(Activity activity, String adUnitId, String bidderName, JSONObject bidderParamsJSON);



    /**
     * Reuses an instance by ad unit id alone, whatever the bidder, retrying with a non-forced
     * reload. A new instance is always the single-reference kind.
     */
    private InterstitialAdInstance LoadInterstitial(String adUnitId, String bidderName, String bidderParamsJson)
    {
        for (InterstitialAdInstance loadedInstance : _interstitialAdInstances) {
            if (loadedInstance._adUnitId.equals(adUnitId)) {
                loadedInstance.Reload(false);
                return loadedInstance;
            }
        }

        JSONObject bidderParamsJSON = null;
        // Params are parsed only when both bidder name and string are given. An empty or malformed
        // string makes the JSONObject constructor throw; the error is printed and the params stay
        // null.
        if (bidderName != null && bidderParamsJson != null) {
            try {
                bidderParamsJSON = new JSONObject(bidderParamsJson);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SingleInterstitialAdInstance interstitialAdInstance = new SingleInterstitialAdInstance(this, adUnitId, bidderName, bidderParamsJSON);
        _interstitialAdInstances.add(interstitialAdInstance);
        return interstitialAdInstance;
    }
    private boolean IsInterstitialLoaded(InterstitialAdInstance interstitialAdInstance)
    {
        return interstitialAdInstance.IsLoaded();
    }
    /**
     * Forced reload, so any state except Loading is reloaded.
     */
    private boolean ReloadInterstitial(InterstitialAdInstance interstitialAdInstance)
    {
        return interstitialAdInstance.Reload(true);
    }
    private boolean ShowInterstitial(InterstitialAdInstance interstitialAdInstance)
    {
        return interstitialAdInstance.Show();
    }
    private void UnloadInterstitial(InterstitialAdInstance interstitialAdInstance)
    {
        // The instance leaves the list after Destroy, so later callbacks for its references find
        // no owner.
        interstitialAdInstance.Destroy();
        _interstitialAdInstances.remove(interstitialAdInstance);
    }

    /**
     * Base for interstitial wrappers. The ad unit and bidder data are fixed at construction and
     * reused for every load.
     */
    private static abstract class InterstitialAdInstance
    {
        protected final AdModuleBridgeHelper _adModuleBridgeHelper;

        protected final String _adUnitId;
        protected final String _bidderName;
        protected final JSONObject _bidderParamsJSON;

        InterstitialAdInstance(AdModuleBridgeHelper adModuleBridgeHelper, String adUnitId, String bidderName, JSONObject bidderParamsJSON)
        {
            _adModuleBridgeHelper = adModuleBridgeHelper;
            _adUnitId = adUnitId;
            _bidderName = bidderName;
            _bidderParamsJSON = bidderParamsJSON;
        }

        abstract void Destroy();
        abstract boolean IsLoaded();
        abstract boolean Reload(boolean forceReload);
        abstract boolean Show();

        /**
         * Each callback returns true when the reference belongs to this instance, which ends the
         * outer dispatch loop.
         */
        public abstract boolean OnInterstitialReferenceLoading(Object interstitialReference);
        public abstract boolean OnInterstitialReferenceLoaded(Object interstitialReference);
        public abstract boolean OnInterstitialReferenceLoadFailed(Object interstitialReference, String errorMessage);
        public abstract boolean OnInterstitialReferenceWillShow(Object interstitialReference);
        public abstract boolean OnInterstitialReferenceShown(Object interstitialReference);
        public abstract boolean OnInterstitialReferenceHidden(Object interstitialReference);
        public abstract boolean OnInterstitialReferenceWillHide(Object interstitialReference);
        public abstract boolean OnInterstitialReferenceClicked(Object interstitialReference);
        public abstract boolean OnInterstitialReferenceExpired(Object interstitialReference);

        /**
         * ReadyToLoad is the initial value and is restored after hiding. Showing begins at
         * will-show, and Expired allows a non-forced reload.
         */
        protected enum State
        {
            ReadyToLoad,
            Loading,
            Loaded,
            LoadFailed,
            Expired,
            Showing
        }
    }
    /**
     * Holds one network interstitial. If there is no live activity, or the network returns null,
     * it waits as a lifecycle listener and tries again on the next resume.
     */
    private static class SingleInterstitialAdInstance extends InterstitialAdInstance implements PlatformHelper.IvoryActivityLifecycleListener
    {
        Object _interstitialReference = null;
        State _state = State.ReadyToLoad;

        SingleInterstitialAdInstance(AdModuleBridgeHelper adModuleBridgeHelper, String adUnitId, String bidderName, JSONObject bidderParamsJSON)
        {
            super(adModuleBridgeHelper, adUnitId, bidderName, bidderParamsJSON);

            // The listener is registered only on the deferred paths; a successful load never
            // registers it.
            Activity activity = PlatformHelper.Instance.GetActivity();
            if (activity == null || activity.isFinishing()) {
                PlatformHelper.Instance.AddIvoryActivityLifecycleListener(this);
                return;
            }

            _interstitialReference = _adModuleBridgeHelper.LoadInterstitial(activity, _adUnitId, _bidderName, _bidderParamsJSON);
            if (_interstitialReference == null) {
                PlatformHelper.Instance.AddIvoryActivityLifecycleListener(this);
            }
            else {
                // State becomes Loading only when a reference exists.
                _state = State.Loading;
            }
        }

        /**
         * The branches mirror the constructor: without a reference the instance is still waiting
         * as a listener and unregisters; with one it unloads it and drops it.
         */
        void Destroy()
        {
            _state = State.ReadyToLoad;
            if (_interstitialReference == null) {
                PlatformHelper.Instance.RemoveIvoryActivityLifecycleListener(this);
            }
            else {
                _adModuleBridgeHelper.UnloadInterstitial(_interstitialReference);
                _interstitialReference = null;
            }
        }

        boolean IsLoaded()
        {
            // The network is asked directly rather than _state, so the answer reflects the network
            // object.
            if (_interstitialReference == null) {
                return false;
            }
            return _adModuleBridgeHelper.IsInterstitialLoaded(_interstitialReference);
        }

        boolean Reload(boolean forceReload)
        {
            if (_interstitialReference != null) {
                // Loaded without force returns false; Loaded with force reloads; Loading never
                // reloads. The state is not changed here; it moves when OnInterstitialLoading
                // reports.
                if ((forceReload && _state != InterstitialAdInstance.State.Loading) ||
                        _state == InterstitialAdInstance.State.ReadyToLoad ||
                        _state == InterstitialAdInstance.State.LoadFailed ||
                        _state == State.Expired) {
                    return _adModuleBridgeHelper.ReloadInterstitial(_interstitialReference);
                }
            }
            return false;
        }
        boolean Show()
        {
            // Showing is not set here; it comes from the will-show callback.
            return _interstitialReference != null && _adModuleBridgeHelper.ShowInterstitial(_interstitialReference);
        }

        public boolean OnInterstitialReferenceLoading(Object interstitialReference)
        {
            // Identity comparison: only the exact object this wrapper loaded matches.
            if (_interstitialReference != null && _interstitialReference == interstitialReference)
            {
                _state = State.Loading;
                _adModuleBridgeHelper.OnInterstitialLoadingNative(this);
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceLoaded(Object interstitialReference)
        {
            if (_interstitialReference != null && _interstitialReference == interstitialReference)
            {
                _state = State.Loaded;
                _adModuleBridgeHelper.OnInterstitialLoadedNative(this);
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceLoadFailed(Object interstitialReference, String errorMessage)
        {
            if (_interstitialReference != null && _interstitialReference == interstitialReference)
            {
                _state = State.LoadFailed;
                _adModuleBridgeHelper.OnInterstitialLoadFailedNative(this, errorMessage);
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceWillShow(Object interstitialReference)
        {
            if (_interstitialReference != null && _interstitialReference == interstitialReference)
            {
                _state = State.Showing;
                _adModuleBridgeHelper.OnInterstitialWillShowNative(this);
                return true;
            }
            return false;
        }

        /**
         * The state stays Showing until the hidden callback.
         */
        public boolean OnInterstitialReferenceShown(Object interstitialReference)
        {
            if (_interstitialReference != null && _interstitialReference == interstitialReference)
            {
                _adModuleBridgeHelper.OnInterstitialShownNative(this);
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceHidden(Object interstitialReference)
        {
            if (_interstitialReference != null && _interstitialReference == interstitialReference)
            {
                // Returning to ReadyToLoad lets the next non-forced Reload load a fresh ad.
                _state = State.ReadyToLoad;
                _adModuleBridgeHelper.OnInterstitialHiddenNative(this);
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceWillHide(Object interstitialReference)
        {
            if (_interstitialReference != null && _interstitialReference == interstitialReference)
            {
                _adModuleBridgeHelper.OnInterstitialWillHideNative(this);
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceClicked(Object interstitialReference)
        {
            if (_interstitialReference != null && _interstitialReference == interstitialReference)
            {
                _adModuleBridgeHelper.OnInterstitialClickedNative(this);
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceExpired(Object interstitialReference)
        {
            if (_interstitialReference != null && _interstitialReference == interstitialReference)
            {
                _state = State.Expired;
                _adModuleBridgeHelper.OnInterstitialExpiredNative(this);
                return true;
            }
            return false;
        }

        @Override
        public void OnActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void OnActivityStarted(Activity activity) {}
        @Override
        public void OnActivityResumed(Activity activity)
        {
            // Only a waiting instance reacts. It unregisters through runOnUiThread, which runs at
            // once when already on the UI thread and otherwise posts, and then tries the load with
            // this activity.
            if (_interstitialReference == null) {
                activity.runOnUiThread(() -> PlatformHelper.Instance.RemoveIvoryActivityLifecycleListener(SingleInterstitialAdInstance.this));
                _interstitialReference = _adModuleBridgeHelper.LoadInterstitial(activity, _adUnitId, _bidderName, _bidderParamsJSON);
            }
        }
        @Override
        public void OnActivityPaused(Activity activity) {}
        @Override
        public void OnActivityStopped(Activity activity) {}
        @Override
        public void OnActivityDestroyed(Activity activity) {}
        @Override
        public void OnActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }
    /**
     * Keeps one network interstitial per live activity, each with its own state. Show and IsLoaded
     * use only the focused activity's reference, and only its events reach the native side; the
     * rest are replayed when focus moves.
     */
    private static final class ActivityInterstitialAdInstance extends InterstitialAdInstance implements PlatformHelper.IvoryActivityLifecycleListener
    {
        /**
         * Records which activity a reference was loaded for and its last reported state.
         */
        private final static class InterstitialReferenceInfo
        {
            final Activity activity;
            State state;

            InterstitialReferenceInfo(Activity activity, State state)
            {
                this.activity = activity;
                this.state = state;
            }
        }

        /**
         * Set on construction, on the first creation while it is null, and on each resume of
         * another activity; cleared when that activity is destroyed.
         */
        private Activity _focusedActivity = null;
        private final HashMap<Object, InterstitialReferenceInfo> _interstitialReferences = new HashMap<>();

        ActivityInterstitialAdInstance(AdModuleBridgeHelper adModuleBridgeHelper, String adUnitId, String bidderName, JSONObject bidderParamsJSON)
        {
            super(adModuleBridgeHelper, adUnitId, bidderName, bidderParamsJSON);

            _focusedActivity = PlatformHelper.Instance.GetActivity();

            // Loads for every non-finishing activity; null results are skipped and each reference
            // starts as Loading.
            for (Activity activity : PlatformHelper.Instance.GetActivities()) {
                if (activity.isFinishing()) {
                    continue;
                }
                Object interstitialReference = _adModuleBridgeHelper.LoadInterstitial(activity, _adUnitId, _bidderName, _bidderParamsJSON);
                if (interstitialReference != null) {
                    _interstitialReferences.put(interstitialReference, new InterstitialReferenceInfo(activity, State.Loading));
                }
            }

            // The listener is registered after the initial loads, so OnActivityCreated sees those
            // references and does not duplicate them.
            PlatformHelper.Instance.AddIvoryActivityLifecycleListener(this);
        }

        /**
         * Unloads every reference, clears the map and unregisters, leaving the instance with
         * nothing to dispatch to.
         */
        void Destroy()
        {
            for (Object interstitialReference : _interstitialReferences.keySet()) {
                _adModuleBridgeHelper.UnloadInterstitial(interstitialReference);
            }
            _interstitialReferences.clear();

            PlatformHelper.Instance.RemoveIvoryActivityLifecycleListener(this);
        }

        boolean IsLoaded()
        {
            // Without a live focused activity, nothing can be shown, so it reports not loaded.
            if (_focusedActivity == null || _focusedActivity.isFinishing()) {
                return false;
            }
            for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                InterstitialReferenceInfo interstitialReferenceInfo = interstitialReferenceEntry.getValue();
                if (_focusedActivity.equals(interstitialReferenceInfo.activity)) {
                    // Only the focused activity's reference matters; the network's answer is
                    // returned as is.
                    return _adModuleBridgeHelper.IsInterstitialLoaded(interstitialReferenceEntry.getKey());
                }
            }
            return false;
        }

        boolean Reload(boolean forceReload)
        {
            boolean isReloadingForeground = false;
            for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                InterstitialReferenceInfo interstitialReferenceInfo = interstitialReferenceEntry.getValue();
                // Every reference is eligible, in any activity. Non-short-circuit |= reloads them
                // all, and the result is true when any reload succeeded.
                if ((forceReload && interstitialReferenceInfo.state != State.Loading) ||
                    interstitialReferenceInfo.state == State.ReadyToLoad ||
                    interstitialReferenceInfo.state == State.LoadFailed ||
                    interstitialReferenceInfo.state == State.Expired) {
                    isReloadingForeground |= _adModuleBridgeHelper.ReloadInterstitial(interstitialReferenceEntry.getKey());
                }
            }
            return isReloadingForeground;
        }
        boolean Show()
        {
            // Shows only the focused activity's interstitial; false without live focus or without
            // a reference for it.
            if (_focusedActivity == null || _focusedActivity.isFinishing()) {
                return false;
            }
            for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                InterstitialReferenceInfo interstitialReferenceInfo = interstitialReferenceEntry.getValue();
                if (_focusedActivity.equals(interstitialReferenceInfo.activity)) {
                    return _adModuleBridgeHelper.ShowInterstitial(interstitialReferenceEntry.getKey());
                }
            }
            return false;
        }

        public boolean OnInterstitialReferenceLoading(Object interstitialReference)
        {
            if (_interstitialReferences.containsKey(interstitialReference)) {
                // The null check guards get; the method still returns true for an owned reference
                // even when its activity is not focused, so dispatch stops.
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null) {
                    interstitialReferenceInfo.state = State.Loading;
                    // Background references update their state silently; OnActivityResumed reports
                    // it later.
                    if (interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                        _adModuleBridgeHelper.OnInterstitialLoadingNative(this);
                    }
                }
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceLoaded(Object interstitialReference)
        {
            if (_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null) {
                    interstitialReferenceInfo.state = State.Loaded;
                    if (interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                        _adModuleBridgeHelper.OnInterstitialLoadedNative(this);
                    }
                }
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceLoadFailed(Object interstitialReference, String errorMessage)
        {
            if (_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null) {
                    interstitialReferenceInfo.state = State.LoadFailed;
                    if (interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                        _adModuleBridgeHelper.OnInterstitialLoadFailedNative(this, errorMessage);
                    }
                }
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceWillShow(Object interstitialReference)
        {
            if (_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null) {
                    interstitialReferenceInfo.state = State.Showing;
                    if (interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                        _adModuleBridgeHelper.OnInterstitialWillShowNative(this);
                    }
                }
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceShown(Object interstitialReference)
        {
            if (_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                // The shown event changes no state; only the focused activity's event is
                // forwarded.
                if (interstitialReferenceInfo != null && interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                    _adModuleBridgeHelper.OnInterstitialShownNative(this);
                }
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceHidden(Object interstitialReference)
        {
            if (_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null) {
                    // Returning to ReadyToLoad makes the reference eligible for a non-forced
                    // Reload.
                    interstitialReferenceInfo.state = State.ReadyToLoad;
                    if (interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                        _adModuleBridgeHelper.OnInterstitialHiddenNative(this);
                    }
                }
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceWillHide(Object interstitialReference)
        {
            if (_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null && interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                    _adModuleBridgeHelper.OnInterstitialWillHideNative(this);
                }
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceClicked(Object interstitialReference)
        {
            if (_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null && interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                    _adModuleBridgeHelper.OnInterstitialClickedNative(this);
                }
                return true;
            }
            return false;
        }

        public boolean OnInterstitialReferenceExpired(Object interstitialReference)
        {
            if (_interstitialReferences.containsKey(interstitialReference)) {
                InterstitialReferenceInfo interstitialReferenceInfo = _interstitialReferences.get(interstitialReference);
                if (interstitialReferenceInfo != null) {
                    interstitialReferenceInfo.state = State.Expired;
                    if (interstitialReferenceInfo.activity.equals(_focusedActivity)) {
                        _adModuleBridgeHelper.OnInterstitialExpiredNative(this);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void OnActivityCreated(Activity activity, Bundle bundle)
        {
            // Adopts the first created activity as focus only when nothing holds focus.
            if (_focusedActivity == null) {
                _focusedActivity = activity;
            }

            // An activity that already has a reference gets no second one.
            for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                if (activity.equals(interstitialReferenceEntry.getValue().activity)) {
                    return;
                }
            }
            Object interstitialReference = _adModuleBridgeHelper.LoadInterstitial(activity, _adUnitId, _bidderName, _bidderParamsJSON);
            if (interstitialReference != null) {
                _interstitialReferences.put(interstitialReference, new InterstitialReferenceInfo(activity, State.Loading));
                if (activity.equals(_focusedActivity)) {
                    _adModuleBridgeHelper.OnInterstitialLoadingNative(this);
                }
            }
        }
        @Override
        public void OnActivityStarted(Activity activity) {}
        @Override
        public void OnActivityResumed(Activity activity)
        {
            boolean foregroundSwitched;
            if (!activity.equals(_focusedActivity)) {
                foregroundSwitched = true;
                _focusedActivity = activity;
            } else {
                foregroundSwitched = false;
            }

            // A resume of the already focused activity needs no replay.
            if (!foregroundSwitched) {
                return;
            }

            boolean interstitialFound = false;
            for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                InterstitialReferenceInfo interstitialReferenceInfo = interstitialReferenceEntry.getValue();
                if (activity.equals(interstitialReferenceInfo.activity)) {
                    interstitialFound = true;
                    // Each stored state maps to the matching native event, so the native side
                    // matches the new foreground ad: ReadyToLoad is sent as hidden and Showing as
                    // will-show.
                    switch (interstitialReferenceInfo.state) {
                        case ReadyToLoad:
                            _adModuleBridgeHelper.OnInterstitialHiddenNative(this);
                            break;
                        case Loading:
                            _adModuleBridgeHelper.OnInterstitialLoadingNative(this);
                            break;
                        case Loaded:
                            _adModuleBridgeHelper.OnInterstitialLoadedNative(this);
                            break;
                        case LoadFailed:
                            _adModuleBridgeHelper.OnInterstitialLoadFailedNative(this, "Has failed to load in background");
                            break;
                        case Expired:
                            _adModuleBridgeHelper.OnInterstitialExpiredNative(this);
                            break;
                        case Showing:
                            _adModuleBridgeHelper.OnInterstitialWillShowNative(this);
                            break;
                    }
                    break;
                }
            }

            // An activity without a reference, for example one created before this instance
            // registered, gets a fresh load. It is reported as loading at once because it is now
            // focused.
            if (!interstitialFound) {
                Object interstitialReference = _adModuleBridgeHelper.LoadInterstitial(activity, _adUnitId, _bidderName, _bidderParamsJSON);
                if (interstitialReference != null) {
                    _interstitialReferences.put(interstitialReference, new InterstitialReferenceInfo(activity, State.Loading));
                    _adModuleBridgeHelper.OnInterstitialLoadingNative(this);
                }
            }
        }
        @Override
        public void OnActivityPaused(Activity activity) {}
        @Override
        public void OnActivityStopped(Activity activity) {}
        @Override
        public void OnActivityDestroyed(Activity activity)
        {
            for (Map.Entry<Object, InterstitialReferenceInfo> interstitialReferenceEntry : _interstitialReferences.entrySet()) {
                if (activity.equals(interstitialReferenceEntry.getValue().activity)) {
                    Object interstitialReference = interstitialReferenceEntry.getKey();
                    // Removal is followed by an immediate return, because continuing the iteration
                    // over a changed map would throw ConcurrentModificationException.
                    _interstitialReferences.remove(interstitialReference);
                    _adModuleBridgeHelper.UnloadInterstitial(interstitialReference);
                    return;
                }
            }
            if (activity.equals(_focusedActivity)) {
                _focusedActivity = null;
            }
        }
        @Override
        public void OnActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }

    /**
     * Creation order; every banner dispatcher scans this list front to back.
     */
    private final ArrayList<BannerAdInstance> _bannerAdInstances = new ArrayList<>();

    private final ArrayList<InterstitialAdInstance> _interstitialAdInstances = new ArrayList<>();

    /**
     * Pixels per dp, used for every conversion between layout pixels and the dp values that the
     * native side and the networks use.
     */
    protected float _displayDensity = 1;

    /**
     * Native methods have their bodies in a JNI library; calling one before that library is loaded
     * throws UnsatisfiedLinkError.
     */
    protected native void OnInitializedNative();
    protected native void OnInitializeFailedNative(String errorMessage);

    /**
     * Banner events pass the container instance rather than the network reference, so the native
     * side sees one object per placement whatever the number of activities.
     */
    private native void OnBannerLoadingNative(BannerAdInstance bannerInstance);
    private native void OnBannerLoadedNative(BannerAdInstance bannerInstance);
    private native void OnBannerLoadFailedNative(BannerAdInstance bannerInstance, String errorMessage);
    private native void OnBannerShownNative(BannerAdInstance bannerInstance);
    private native void OnBannerHiddenNative(BannerAdInstance bannerInstance);
    private native void OnBannerModalShownNative(BannerAdInstance bannerInstance);
    private native void OnBannerModalHiddenNative(BannerAdInstance bannerInstance);
    private native void OnBannerModalClickedNative(BannerAdInstance bannerInstance);

    private native void OnInterstitialLoadingNative(InterstitialAdInstance interstitialInstance);
    private native void OnInterstitialLoadedNative(InterstitialAdInstance interstitialInstance);
    private native void OnInterstitialLoadFailedNative(InterstitialAdInstance interstitialInstance, String errorMessage);
    private native void OnInterstitialWillShowNative(InterstitialAdInstance interstitialInstance);
    private native void OnInterstitialShownNative(InterstitialAdInstance interstitialInstance);
    private native void OnInterstitialHiddenNative(InterstitialAdInstance interstitialInstance);
    private native void OnInterstitialWillHideNative(InterstitialAdInstance interstitialInstance);
    private native void OnInterstitialClickedNative(InterstitialAdInstance interstitialInstance);
    private native void OnInterstitialExpiredNative(InterstitialAdInstance interstitialInstance);

    /**
     * Rewarded-video events take the raw network object; unlike banners and interstitials, no
     * wrapper sits between the network and the native side.
     */
    protected native void OnRewardedVideoLoadingNative(Object rewardedVideoInstance);
    protected native void OnRewardedVideoLoadedNative(Object rewardedVideoInstance);
    protected native void OnRewardedVideoLoadFailedNative(Object rewardedVideoInstance, String errorMessage);
    protected native void OnRewardedVideoWillShowNative(Object rewardedVideoInstance);
    protected native void OnRewardedVideoShownNative(Object rewardedVideoInstance);
    protected native void OnRewardedVideoHiddenNative(Object rewardedVideoInstance);
    protected native void OnRewardedVideoWillHideNative(Object rewardedVideoInstance);
    protected native void OnRewardedVideoClickedNative(Object rewardedVideoInstance);
    protected native void OnRewardedVideoExpiredNative(Object rewardedVideoInstance);
    protected native void OnRewardedVideoPlayFailedNative(Object rewardedVideoInstance, String errorMessage);
    protected native void OnRewardedVideoRewardedNative(Object rewardedVideoInstance, String rewardType);

    /**
     * Receives the impression data already serialized, as produced by OnAdImpressionTracked.
     */
    private native void OnAdImpressionTrackedNative(String impressionJson);

    /**
     * Rewarded videos are handled only through these subclass operations; no instance list or
     * lifecycle tracking exists for them here.
     */
    protected abstract Object LoadRewardedVideo(String adUnitId);
    protected abstract boolean ReloadRewardedVideo(Object rewardedVideoInstance);
    protected abstract boolean IsRewardedVideoLoaded(Object rewardedVideoInstance);
    protected abstract boolean ShowRewardedVideo(Object rewardedVideoInstance);
    protected abstract void UnloadRewardedVideo(Object rewardedVideoInstance);

    /**
     * Both interstitial wrappers call this from IsLoaded with their own reference.
     */
    protected abstract boolean IsInterstitialLoaded(Object interstitialInstance);


    /**
     * Serializes the network's impression data to a JSON string for the native side.
     */
    protected final void OnAdImpressionTracked(JSONObject adInfoJSON)
    {
        OnAdImpressionTrackedNative(adInfoJSON.toString());
    }

    /**
     * Interstitial dispatch works like the banner one: scan in creation order and stop at the
     * first owner; an unowned reference is ignored.
     */
    protected final void OnInterstitialLoading(Object interstitialReference)
    {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if (interstitialAdInstance.OnInterstitialReferenceLoading(interstitialReference)) {
                break;
            }
        }
    }
    protected final void OnInterstitialLoaded(Object interstitialReference)
    {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if (interstitialAdInstance.OnInterstitialReferenceLoaded(interstitialReference)) {
                break;
            }
        }
    }
    protected final void OnInterstitialLoadFailed(Object interstitialReference, String errorMessage)
    {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if (interstitialAdInstance.OnInterstitialReferenceLoadFailed(interstitialReference, errorMessage)) {
                break;
            }
        }
    }
    protected final void OnInterstitialWillShow(Object interstitialReference)
    {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if (interstitialAdInstance.OnInterstitialReferenceWillShow(interstitialReference)) {
                break;
            }
        }
    }
    protected final void OnInterstitialShown(Object interstitialReference)
    {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if (interstitialAdInstance.OnInterstitialReferenceShown(interstitialReference)) {
                break;
            }
        }
    }
    protected final void OnInterstitialHidden(Object interstitialReference)
    {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if (interstitialAdInstance.OnInterstitialReferenceHidden(interstitialReference)) {
                break;
            }
        }
    }
    protected final void OnInterstitialWillHide(Object interstitialReference)
    {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if (interstitialAdInstance.OnInterstitialReferenceWillHide(interstitialReference)) {
                break;
            }
        }
    }
    protected final void OnInterstitialClicked(Object interstitialReference)
    {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if (interstitialAdInstance.OnInterstitialReferenceClicked(interstitialReference)) {
                break;
            }
        }
    }
    protected final void OnInterstitialExpired(Object interstitialReference)
    {
        for (InterstitialAdInstance interstitialAdInstance : _interstitialAdInstances) {
            if (interstitialAdInstance.OnInterstitialReferenceExpired(interstitialReference)) {
                break;
            }
        }
    }

    protected native String GetAdNetworkIdValue(String networkId, String key);

    /**
     * Default does nothing; subclasses may override it.
     */
    protected void RenderDebug() {}

    /**
     * Takes dp sizes of the banner and its container and returns the left and top position in dp,
     * which AttachToRootView reads as the first two elements.
     */
    private native float[] BannerComputePosition(BannerAdInstance bannerAdInstance, float width, float height, float containerWidth, float containerHeight);

    /**
     * Fails without a live activity. The density is stored before the subclass start-up, so every
     * banner created afterwards uses it; at density 2 a 50 dp banner is 100 px tall.
     */
    private boolean Initialize(String adNetworkInitSettingsJson)
    {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        // Store the display density used to compute the banner position
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        _displayDensity = displayMetrics.density;

        return Initialize(activity, adNetworkInitSettingsJson);
    }

    /**
     * Static natives keyed by network name; their bodies live in the native library.
     */
    protected static native boolean TrySettingAdNetworkInitialized(String name);
    protected static native boolean IsAdNetworkInitialized(String name);

    /**
     * Default accepts any configuration without reading it; subclasses may override it.
     */
    protected boolean LoadConfig(String configStr)
    {
        return true;
    }

    private void CreateBannerReferences(BannerAdInstance bannerAdInstance)
    {
        bannerAdInstance.CreateBannerReferences();
    }
    private void DestroyBannerReferences(BannerAdInstance bannerAdInstance)
    {
        bannerAdInstance.DestroyBannerReferences();
    }
    /**
     * Reports actual attachment to a content view, not the flag. After the focused activity stops
     * it reports false even while the flag stays true.
     */
    private boolean IsBannerAutoPositionEnabled(BannerAdInstance bannerAdInstance)
    {
        ViewGroup viewParent = (ViewGroup) bannerAdInstance.getParent();
        return viewParent != null && viewParent.getId() == android.R.id.content;
    }
    /**
     * The flag is set before attaching so later resumes keep re-attaching. Without a live activity
     * nothing changes and it returns false.
     */
    private boolean EnableBannerAutoPosition(BannerAdInstance bannerAdInstance)
    {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity != null && !activity.isFinishing()) {
            bannerAdInstance.SetAutoAttachToRootView(true);
            bannerAdInstance.AttachToRootView(activity);
            return true;
        }
        return false;
    }
    /**
     * The flag is cleared first, so runnables already posted by resume handlers skip re-attaching
     * when they run.
     */
    private void DisableBannerAutoPosition(BannerAdInstance bannerAdInstance)
    {
        bannerAdInstance.SetAutoAttachToRootView(false);
        bannerAdInstance.DetachFromRootView();
    }
    /**
     * Recomputes the position against the current activity, but only for containers that are
     * auto-positioned.
     */
    private void UpdateBannerLayout(BannerAdInstance bannerAdInstance)
    {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (bannerAdInstance._autoAttachToRootView) {
            bannerAdInstance.AttachToRootView(activity);
        }
    }
    /**
     * Repositions every auto-positioned banner after a rotation, but only when the activity
     * handles orientation changes itself.
     */
    private void UpdateOrientation()
    {
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        try {
            // When CONFIG_ORIENTATION is not set in the activity's configChanges, the system
            // recreates the activity on rotation and the resume path re-attaches, so nothing is
            // done here. If the lookup throws, the error is printed and repositioning goes ahead.
            if ((activity.getApplicationContext().getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).configChanges & ActivityInfo.CONFIG_ORIENTATION) == 0) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        for (BannerAdInstance bannerAdInstance : _bannerAdInstances) {
            if (bannerAdInstance._autoAttachToRootView) {
                bannerAdInstance.AttachToRootView(activity);
            }
        }
    }
}
