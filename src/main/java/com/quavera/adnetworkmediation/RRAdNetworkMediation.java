/*
 * Bridges a Unity game to Google Mobile Ads for banners, interstitials and rewarded video, and
 * also handles AdWords conversion reports and Play Store in-app purchase results. On the first
 * call to instance(), reflection looks up UnityPlayer.currentActivity and
 * UnityPlayer.UnitySendMessage, and every ad callback is relayed as a string message to the game
 * object "RRAdNetworkMediationManager". Public methods may be called from any thread; UI work is
 * posted with runOnUiThread, and two readiness checks block the caller until the UI thread
 * answers. Test devices, the child-directed flag, gender and birthday are shared state copied into
 * each ad request. A banner is only created after init() has stored a key, and with the background
 * splash the banner layout is handed to MediumAdBackgroundSplash, which reports its closing
 * through onMediumBannerClosed.
 */
package com.quavera.adnetworkmediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Single shared instance that is its own Play Store purchase listener for interstitials and its
 * own rewarded video listener, so the callbacks from both land on this object.
 */
public class RRAdNetworkMediation implements RRMediumBannerInterface,PlayStorePurchaseListener, RewardedVideoAdListener
{
	/**
	 * Compared against the RESPONSE_CODE extra of a finished purchase; only this value forwards
	 * the product id to Unity.
	 */
	public final static int BILLING_RESPONSE_RESULT_OK = 0;
	
	// instance to class UnityPlayer
	private static Class<?> _unityPlayerClass = null;
	
	// instance to UnityPlayer.currentActivity
	private static Field _unityPlayerActivityField = null;
	
	// instance to UnityPlayer.UnitySendMessage
	private static Method _unitySendMessageMethod = null;
	
	// Singleton instance.
	private static RRAdNetworkMediation _instance = null;
	
	/**
	 * Lazily creates the singleton and resolves the Unity reflection handles once. A lookup
	 * failure is only logged and the instance is still created, leaving the handles null, so
	 * getActivity falls back to _activity and messages are only written to the log.
	 */
	public static RRAdNetworkMediation instance()
	{
		if( _instance == null )
		{
			try
			{
				// Create references to the java classes needed for reflection to work.
				_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
				_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
				_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
			}
			catch( ClassNotFoundException ex )
			{
				Log.i( "com.quavera.rradNetworkMediation", "could not find UnityPlayer class: " + ex.getMessage() );
			}
			catch (NoSuchFieldException ex)
			{
				Log.i("com.quavera.rradNetworkMediation", "could not find currentActivity field: " + ex.getMessage());
			}
			catch(Exception ex)
			{
				Log.i("com.quavera.rradNetworkMediation", "unkown exception occurred locating getActivity(): " + ex.getMessage());
			}
			
			_instance = new RRAdNetworkMediation();
		}
		
		return _instance;
	}
	
	// Fallback activity reference used when UnityPlayer is not available
	public static Activity _activity = null;
	
	/**
	 * When true, each request is tagged as child-directed; when false, no tag is set at all.
	 */
	private boolean _tagForChildDirectedTreatment;
	
	// set to whatever layout you need - will fill the screen by default
	protected RelativeLayout _layout = null;
	
	/**
	 * Device ids added to every banner, interstitial and rewarded request; within this class the
	 * set only grows, through setTestDevices.
	 */
	public Set<String> _testDevices = new HashSet<String>();
	
	// The banner view
	private AdView adView;
	
	public void setTagForChildDirectedTreatment(boolean tag)
	{
		_tagForChildDirectedTreatment = tag;
	}
	
	/**
	 * Merges the given ids into the set; the emulator id is added inside the loop, so an empty
	 * array leaves the set unchanged, emulator included.
	 */
	public void setTestDevices( String[] testDevices )
	{
		Log.i("com.quavera.rradNetworkMediation", "setting: " + String.valueOf(testDevices.length) + " test devices");
		for( int i = 0; i < testDevices.length; i++ )
		{
			if( _testDevices.contains( testDevices[i] ) == false )
			{
				_testDevices.add(testDevices[i]);
			}
			
			if( _testDevices.contains( AdRequest.DEVICE_ID_EMULATOR ) == false )
			{
				_testDevices.add( AdRequest.DEVICE_ID_EMULATOR );
			}
		}
		
		Log.i( "com.quavera.rradNetworkMediation", "total test devices: " + _testDevices.size() );
	}
	// Interstitial
	private InterstitialAd _interstitial = null;
	
	/**
	 * Written by the UI-thread checker in isInterstitalReady and read by the waiting caller once
	 * it is notified.
	 */
	private boolean _interstitialIsLoaded;
	
	// Whether the background splash activity has been started
	private boolean _mediumActivityAdded = false;
	
	// The RewardedVideo interstitial ad
	private RewardedVideoAd mRewardAd = null;
	
	// The AdMob app key.
	private String AD_UNIT_ID = null;
	/**
	 * -1 means unset; only values 0 to 2 reach the request builders, and setGender resets anything
	 * else to -1.
	 */
	int gender = -1 ;
	private  Date birthday = null;
	/**
	 * Chosen per createBanner call; true routes the loaded banner into the splash activity instead
	 * of the game's content view, and makes back presses destroy the banner.
	 */
	private Boolean _showBackgroundSplash = false;
	
	/**
	 * Reading a static field ignores the target object, so passing the class works. Callers
	 * dereference the result straight away, so either the Unity field or _activity must give a
	 * non-null activity.
	 */
	private static Activity getActivity()
	{
		if( _unityPlayerActivityField != null )
		{
			try
			{
				return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch( Exception ex )
			{
				Log.i( "com.quavera.rradNetworkMediation", "error getting currentActivity: " + ex.getMessage() );        
			}
		}
		
		return _activity;
	}
	
	// This method acts as a C# MonoBehaviour.SendMessage
	private void UnitySendMessage( String gomeObjectName, String methodName, String messageToSend )
	{
		if( _unitySendMessageMethod != null )
		{
			try
			{
				Log.i("com.quavera.rradNetworkMediation", "UnitySendMessage calling: " + methodName + "(" + messageToSend + ")");
				_unitySendMessageMethod.invoke( null, gomeObjectName, methodName, messageToSend );
			}
			catch( IllegalArgumentException ex )
			{
				Log.i("com.quavera.rradNetworkMediation", "could not find UnitySendMessage method: " + ex.getMessage());
				
			}
			catch( IllegalAccessException ex )
			{
				Log.i("com.quavera.rradNetworkMediation", "could not find UnitySendMessage method: " + ex.getMessage());
			}
			catch( InvocationTargetException ex )
			{
				Log.i("com.quavera.rradNetworkMediation", "could not find UnitySendMessage method: " + ex.getMessage());
			}
		}
		else
		{
			Log.i("com.quavera.rradNetworkMediation", "UnitySendMessage: " + gomeObjectName + ", " + methodName + ", " + messageToSend);
		}
	}
	// Methods
	public void init( String APP_KEY )
	{
		// hang onto the app key for creating a banner later
		AD_UNIT_ID = APP_KEY;
	}
	
	/**
	 * Reuses the existing layout after detaching it from its parent, because a view can have only
	 * one parent before addContentView attaches it again; the cast requires that parent to be a
	 * FrameLayout. Alignment 0 to 6 picks a corner, edge or centre, for example 5 gives bottom
	 * centre, and any other value leaves gravity 0.
	 */
	protected void prepLayout( int alignment )
	{
		if ( _layout == null )
		{
			_layout = new RelativeLayout( getActivity() );
		}
		else
		{
			// detach the existing layout from its parent before reuse
			final FrameLayout parentView = (FrameLayout)_layout.getParent();
			if ( parentView != null )
			{
				parentView.removeView( _layout );
			}
		}
		
		int grav = 0;
		switch ( alignment )
		{
			case 0: grav = Gravity.LEFT | Gravity.TOP;		break;
			case 1: grav = Gravity.CENTER_HORIZONTAL | Gravity.TOP;	break;
			case 2: grav = Gravity.RIGHT | Gravity.TOP;	break;
			case 3: grav = Gravity.CENTER;			break;
			case 4: grav = Gravity.LEFT | Gravity.BOTTOM;	break;
			case 5: grav = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;break;
			case 6: grav = Gravity.RIGHT | Gravity.BOTTOM;	break;
		};
		
		_layout.setGravity(grav);
	}
	
	/**
	 * Size codes 0 to 4 map to fixed AdMob sizes; any other code falls back to SMART_BANNER.
	 */
	private AdSize getAdSize(int size)
	{
		AdSize sz = AdSize.SMART_BANNER;
		switch ( size )
		{
			case 0: sz = AdSize.BANNER;			break;
			case 1: sz = AdSize.MEDIUM_RECTANGLE;		break;
			case 2: sz = AdSize.FULL_BANNER;		break;
			case 3: sz = AdSize.LEADERBOARD;		break;
			case 4: sz = AdSize.SMART_BANNER;		break;
		};
		return sz;
	}
	
	/**
	 * AD_UNIT_ID only gates the call, while the banner itself uses the AdUnitiD argument. The
	 * layout is added to the activity only without the splash; with the splash it stays detached
	 * until the first load hands it over.
	 */
	public void createBanner(final String AdUnitiD, final int size, final int alignment ,final int addBackgroundSplash )
	{
		if ( AD_UNIT_ID==null )
		{
			Log.i("com.quavera.rradNetworkMediation", "APP_KEY null or another ad is loading!" );
			return;
		}
		// Reset so that the first onAdLoaded of this new banner can start the splash activity
		// again.
		_mediumActivityAdded = false;
		_showBackgroundSplash = addBackgroundSplash == 1;
		
		// start running on the main UI thread to deal with Android UI stuff
		getActivity().runOnUiThread( new Runnable() 
		{
			public void run()
			{
				// The non-short-circuit OR still gives the plain OR result. Because this runnable
				// is already on the UI thread, destroyBanner's runOnUiThread runs at once, so the
				// old layout and view are gone and nulled before prepLayout builds a new layout.
				if (adView!=null | _showBackgroundSplash)
				{
					destroyBanner();
				}
				prepLayout(alignment);
				final AdSize adSize = getAdSize( size );
				
				adView = new AdView( getActivity() );
				adView.setAdSize( adSize );
				adView.setAdUnitId(AdUnitiD);
				adView.setBackgroundColor(Color.BLACK);
				
				// The layout stays invisible until onAdLoaded, so an empty black box is never
				// shown while the request is in flight.
				_layout.setVisibility(View.INVISIBLE); // hide the thing ASAP
				// The ad view is sized to the exact pixel size of the chosen AdSize on this
				// activity's screen.
				_layout.addView( adView, new ViewGroup.LayoutParams(adSize.getWidthInPixels(getActivity()), adSize.getHeightInPixels(getActivity())) );
				if (!_showBackgroundSplash)
				{
					getActivity().addContentView( _layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) );
				}
				
				adView.setAdListener( new BannerAdListener() );
				refreshAd();
			}
		});
	}
	
	public void hideBanner( final boolean hide )
	{
		if ( adView != null )
		{
			getActivity().runOnUiThread( new Runnable() 
			{
				public void run()
				{
					if ( hide ) 
						adView.setVisibility( View.INVISIBLE );
					else
						adView.setVisibility( View.VISIBLE );
					
					// The background splash's close drops the layout but keeps the banner
					if ( _layout != null )
						_layout.requestLayout();
				}
			});
		}
	}
	
	/**
	 * Forwards the lifecycle resume to the banner; with no banner the posted runnable does
	 * nothing.
	 */
	public void resume()
	{
		// Start running on the main UI thread to deal with Android UI stuff
		getActivity().runOnUiThread( new Runnable() 
		{
			public void run() 
			{
				if( adView != null )
				{
					adView.resume();
				}
			}
		});
	}
	
	public void pause()
	{
		// Start running on the main UI thread to deal with Android UI stuff
		getActivity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				if( adView != null )
				{
					adView.pause();
				}
			}
		});
	}
	
	/**
	 * Removing all children first also detaches adView when it sits in the layout, and the
	 * separate parent check then covers a view attached elsewhere. Both fields end up null, so
	 * later hide, refresh and visibility checks become no-ops until the next createBanner.
	 */
	public void destroyBanner() 
	{
		// Start running on the main UI thread to deal with Android UI stuff
		getActivity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				ViewGroup parentView;
				
				// remove container
				if ( _layout != null )
				{
					_layout.removeAllViews();
					_layout.setVisibility( View.INVISIBLE );
					
					parentView = (ViewGroup)_layout.getParent();
					if (parentView != null)
					{
						parentView.removeView(_layout);
					}
				}	
				
				if( adView != null )
				{
					parentView = (ViewGroup)adView.getParent();
					if( parentView != null )
					{
						parentView.removeView( adView );
					}
					
					adView.destroy();
				}
				_layout = null;
				adView = null;
			}
		});
	}
	
	/**
	 * The null check runs on the caller's thread, while the request is built on the UI thread from
	 * the current targeting fields, so changes made before this call apply to the next banner
	 * load.
	 */
	public void refreshAd()
	{
		if( adView != null )
		{
			getActivity().runOnUiThread( new Runnable()
			{
				public void run()
				{
					AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
					for( String i :_testDevices )
					{
						adRequestBuilder.addTestDevice( i );
					}
					if (_tagForChildDirectedTreatment){
						adRequestBuilder.tagForChildDirectedTreatment( _tagForChildDirectedTreatment );
					}
					
					// Only the three accepted gender codes are passed; the -1 default sends no
					// gender.
					if (gender>= 0 && gender <=2){
						adRequestBuilder.setGender(gender);
					}
					if (birthday!=null)
						adRequestBuilder.setBirthday(birthday);
					AdRequest adRequest = adRequestBuilder.build();
					adView.loadAd( adRequest );
				}
			} );
		}
	}
	
	/*
	 * Destroys the banner on back press when the background splash is in use.
	 */
	public void backButtonPressed()
	{
		Log.d( "CustomAds", "back button pressed" );
		if( _showBackgroundSplash )
		{
			Log.d( "CustomAds", "destroy start" );
			destroyBanner();
		}
	}
	/**
	 * Any value outside 0 to 2, such as 3 or -5, clears the gender instead of keeping the old one.
	 */
	public void setGender(int _gender)
	{
		gender = -1 ;
		if (_gender >=0 && _gender <=2)
			gender = _gender;
	}
	/**
	 * GregorianCalendar is lenient, so out-of-range days or months roll over into the next month
	 * or year instead of failing.
	 */
	public void setBirthday(int day,int month,int year)
	{
		birthday = null;
		// note: month is zero-based, for example day=10 month 12 year 2000:
		// day=10,month=11,year=2000)
		Date selectedDate = new GregorianCalendar(year, month , day).getTime();
		birthday = selectedDate;
	}
	
	
	/**
	 * Relays banner events to Unity under the same method names the SDK uses.
	 */
	private final class BannerAdListener extends AdListener 
	{
		public void onAdClosed() 
		{
			Log.d("com.quavera.rradNetworkMediation", "onAdClosed");
			UnitySendMessage( "RRAdNetworkMediationManager", "onAdClosed", "" );
		}
		
		public void onAdFailedToLoad( int error ) 
		{
			String str = "onAdFailedToLoad: " + getErrorReason( error );
			Log.d("com.quavera.rradNetworkMediation", str );
			UnitySendMessage( "RRAdNetworkMediationManager", "onAdFailedToLoad", str );
		}
		
		public void onAdLeftApplication() 
		{
			Log.d("com.quavera.rradNetworkMediation", "onAdLeftApplication");
			UnitySendMessage( "RRAdNetworkMediationManager", "onAdLeftApplication", "" );
		}
		
		public void onAdOpened() 
		{
			Log.d("com.quavera.rradNetworkMediation", "onAdOpened");
			UnitySendMessage( "RRAdNetworkMediationManager", "onAdOpened", "" );
		}
		
		@Override
		public void onAdLoaded()
		{
			Log.d( "com.quavera.rradNetworkMediation", "onAdLoaded" );
			UnitySendMessage( "RRAdNetworkMediationManager", "onAdLoaded", "" );
			
			// A banner hidden through hideBanner(true) stays hidden when a new ad loads, because
			// the layout is only shown while the view is visible.
			if( adView.getVisibility() == View.VISIBLE )
			{
				// With the background splash, the banner layout is handed to the splash activity which displays it.
				if( _showBackgroundSplash )
				{
					// The flag makes only the first load of each banner start the splash, so later
					// loads on the same banner do not open the activity again.
					if( !_mediumActivityAdded )
					{
						_mediumActivityAdded = true;
						Intent intent = new Intent( getActivity(), MediumAdBackgroundSplash.class ); 
						// The splash gets the layout and the callback interface through static
						// fields, set before startActivity so they are in place when it opens.
						MediumAdBackgroundSplash.bannerLayout = _layout;
						MediumAdBackgroundSplash.mediumBannerInterface = RRAdNetworkMediation.instance();
						
						getActivity().startActivity( intent );
					}
				}
				
				// once we are ready to get the layout in place we can finalize and show the thing
				if( _layout != null )
				{
					_layout.setVisibility( View.VISIBLE );	
				}
				// Posts another UI runnable that sets the view visible and asks the layout to
				// measure again.
				hideBanner( false );
				Log.d("com.quavera.rradNetworkMediation", " AdView is visible now ... ");
				
			}
		}
	}
	
	/* Check device size for "large" screen size *******************************************************************
 * This can be used to deteemine if the devie is a tablet or large phone, and check for minimum 160DPI.
 *****************************************************************************************************************/
	
	public boolean isLargeDevice()
	{
		// Screen size comes from the masked screenLayout bits, so only the exact LARGE bucket
		// counts, not XLARGE. A large screen below 160 dpi, such as 120 dpi, is then rejected.
		Boolean isLargeDevice;
		
		Context context = getActivity();
		isLargeDevice = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		// Verify minimum DPI for large device
		if (isLargeDevice)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			Activity activity = (Activity) context;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if (metrics.densityDpi < DisplayMetrics.DENSITY_MEDIUM)
			{
				isLargeDevice = false;
			}
		}
		return isLargeDevice;
	}
	
	/**
	 * Same test as isLargeDevice but for the XLARGE bucket only, again requiring at least medium
	 * density.
	 */
	public boolean isXLargeDevice()
	{
		Boolean isLargeDevice;
		
		Context context = getActivity();
		isLargeDevice = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		
		// Verify minimum DPI for large device
		if (isLargeDevice)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			Activity activity = (Activity) context;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if (metrics.densityDpi < DisplayMetrics.DENSITY_MEDIUM)
			{
				isLargeDevice = false;
			}
		}
		return isLargeDevice;
	}
	
	/**
	 * Passes the arguments straight to the AdWords conversion reporter on the UI thread, using the
	 * current activity as context.
	 */
	public void conversionReport( final String id, final String labelId, final String convValue, final boolean repeat )
	{
		getActivity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				AdWordsConversionReporter.reportWithConversionId( getActivity(), id, labelId, convValue, repeat );
			}
		} );
	}
	
	/** Converts dp to pixels using the system display density. */
	public static int dpToPx(int dps)
	{
		// Uses the system density and truncates, for example 50 dp at density 2.0 gives 100 px.
		return (int)(dps * Resources.getSystem().getDisplayMetrics().density);
	}
	/** Converts pixels to dp using the system display density. */
	public static int pxToDp(int pixels)
	{
		// Truncates toward zero, for example 101 px at density 2.0 gives 50.5, which becomes 50
		// dp.
		return (int)(pixels / Resources.getSystem().getDisplayMetrics().density);
	}
	
	public float getAdViewHeight()
	{
		// Returns the view's current pixel height, which stays 0 until the view has been laid out,
		// as well as when no banner exists.
		return ( adView == null ) ? 0 : adView.getHeight();
	}
	
	/*
	 Interstitials 
	 */
	
	public void requestInterstital( final String interstitialUnitId )
	{
		// Start running on the main UI thread to deal with Android UI stuff
		getActivity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				// Clearing the old listener keeps a replaced interstitial's late callbacks from
				// reaching Unity as if they came from the new one.
				if( _interstitial != null )
				{
					_interstitial.setAdListener( null );
					_interstitial = null;
				}
				
				_interstitial = new InterstitialAd( getActivity() );
				_interstitial.setAdUnitId( interstitialUnitId );
				_interstitial.setAdListener( new InterstitialListener() ); 
				// Makes this object the purchase listener for the interstitial, so in-app purchase
				// ads finish in isValidPurchase and onInAppPurchaseFinished.
				_interstitial.setPlayStorePurchaseParams(RRAdNetworkMediation.this, null);
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				for( String i : _testDevices )
				{
					adRequestBuilder.addTestDevice( i );
				}
				if (_tagForChildDirectedTreatment){
					adRequestBuilder.tagForChildDirectedTreatment( _tagForChildDirectedTreatment );
				}
				
				if (gender>= 0 && gender <=2){
					adRequestBuilder.setGender(gender);
				}
				if (birthday!=null)
					adRequestBuilder.setBirthday(birthday);
				AdRequest adRequest = adRequestBuilder.build();
				_interstitial.loadAd( adRequest );
			}
		});
	}
	
	/**
	 * Blocks the caller until the UI thread has read isLoaded. The lock on checker is held from
	 * before posting until wait releases it, so the runnable's notify cannot run before the caller
	 * is waiting. With no interstitial it returns false without posting.
	 */
	public boolean isInterstitalReady()
	{
		boolean isReady = false;
		if ( _interstitial != null )
		{
			Runnable checker = new Runnable()
			{
				public void run()
				{
					if ( _interstitial != null )
					{
						_interstitialIsLoaded = _interstitial.isLoaded();
					}
				
					synchronized(this)
					{
						notify();
					}
				}
			};
			
			_interstitialIsLoaded = false;
			
			synchronized(checker)
			{
				try
				{
					// Start running on the main UI thread to deal with Android UI stuff
					getActivity().runOnUiThread( checker );
					
					// wait for execution on main thread
					checker.wait();
				}
				catch ( Exception e )
				{
					Log.i( "com.quavera.rradNetworkMediation", "exception checking for interstitial.isLoaded flag: " + e );
				}
			}
			
			isReady = _interstitialIsLoaded;
		}
		
		return isReady;
	}
	
	/**
	 * The isLoaded check runs on the UI thread, so calling this before the ad has loaded shows
	 * nothing and sends no message.
	 */
	public void displayInterstital()
	{
		if ( _interstitial != null )
		{
			getActivity().runOnUiThread( new Runnable()
			{
				public void run()
				{
					if ( _interstitial.isLoaded() )
					{
						_interstitial.show();
					}
				}
			});
		}
	}
	
	private final class InterstitialListener extends AdListener 
	{
		public void onAdClosed()
		{
			// Dropping the closed interstitial makes isInterstitalReady return false and
			// displayInterstital do nothing until requestInterstital runs again.
			_interstitial.setAdListener( null );
			_interstitial = null;
			
			Log.d("com.quavera.rradNetworkMediation", "interstitialDismissingScreen");
			UnitySendMessage( "RRAdNetworkMediationManager", "interstitialDismissingScreen", "" );
		}
		
		public void onAdFailedToLoad( int error ) 
		{
			String str = "onAdFailedToLoad: " + getErrorReason( error );
			Log.d("com.quavera.rradNetworkMediation", str);
			UnitySendMessage( "RRAdNetworkMediationManager", "interstitialFailedToReceiveAd", str );
		}
		
		public void onAdLeftApplication() 
		{
			Log.d("com.quavera.rradNetworkMediation", "interstitialLeavingApplication");
			UnitySendMessage( "RRAdNetworkMediationManager", "interstitialLeavingApplication", "" );
		}
		
		public void onAdOpened() 
		{
			Log.d("com.quavera.rradNetworkMediation", "interstitial:interstitialPresentingScreen" );
			UnitySendMessage( "RRAdNetworkMediationManager", "interstitialPresentingScreen", "" );
		}
		
		public void onAdLoaded() 
		{
			Log.d("com.quavera.rradNetworkMediation", "interstitial: onAdLoaded" );
			// The ad unit id is sent as the payload so the Unity side can tell which interstitial
			// loaded.
			UnitySendMessage( "RRAdNetworkMediationManager", "interstitialReceivedAd", _interstitial.getAdUnitId() );
		}
	}
	
	
	/**
	 * Codes other than the four listed give an empty reason, so the relayed text is then just
	 * "onAdFailedToLoad: ".
	 */
	public String getErrorReason( int errorCode ) 
	{
		String errorReason = "";
		switch(errorCode) 
		{
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
		}
		return errorReason;
	}
	
	
	/**
	 * Called by the splash when it closes. Only the layout reference is dropped and the banner
	 * view is kept, and Unity gets the same onAdClosed message as for a banner.
	 */
	@Override
	public void onMediumBannerClosed()
	{
		_layout = null;
		Log.d( "com.quavera.rradNetworkMediation", "::: onAdClosed" );
		UnitySendMessage( "RRAdNetworkMediationManager", "onAdClosed", "" );
	}
	public boolean isValidPurchase( String nonce )
	{
		// Every purchase is accepted.
		Log.d("com.quavera.rradNetworkMediation"," isValidPurchase ->>>>"+nonce);
		return true;
	}
	/**
	 * Unity hears of a purchase only when the result is RESULT_OK and the RESPONSE_CODE extra is
	 * 0; a missing extra also reads as 0. The purchase is finished before that check, whatever the
	 * response code.
	 */
	public void onInAppPurchaseFinished(InAppPurchaseResult result) 
	{
		Log.i( "Iap-Ad","onInAppPurchaseFinished Start");
		int resultCode = result.getResultCode();
		Log.i( "Iap-Ad","result code: " + resultCode);
		String sku = result.getProductId();
		if (resultCode == Activity.RESULT_OK) 
		{
			// Handle a successful purchase.
			Log.i( "Iap-Ad","purchased product id: " + sku);
			int responseCode = result.getPurchaseData().getIntExtra( "RESPONSE_CODE", 0 );
			String purchaseData = result.getPurchaseData().getStringExtra( "INAPP_PURCHASE_DATA" );
			
			Log.i( "Iap-Ad","response code: " + responseCode);
			Log.i( "Iap-Ad","purchase data: " + purchaseData);
			result.finishPurchase();
			if( responseCode == BILLING_RESPONSE_RESULT_OK)
			 UnitySendMessage ("RRAdNetworkMediationManager", "onInAppPurchaseFinished", sku );
		} 
		else 
		{
			// Handle a failed purchase.
			Log.w( "Iap-Ad","Failed to purchase product: " + sku);
		}
		Log.i( "Iap-Ad","onInAppPurchaseFinished End");
	}
	
	public void requestRewardVideoAd( final String rewardVideoUnitId )
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The rewarded instance is created once and reused for every later request, with
				// this object as its only listener.
				if(mRewardAd == null) 
				{
					mRewardAd = MobileAds.getRewardedVideoAdInstance( getActivity() );
					mRewardAd.setRewardedVideoAdListener( RRAdNetworkMediation.this );
				}
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				for( String i : _testDevices )
				{
					adRequestBuilder.addTestDevice( i );
				}
				// Unlike banners and interstitials, rewarded requests carry no gender or birthday.
				if (_tagForChildDirectedTreatment){
					adRequestBuilder.tagForChildDirectedTreatment( _tagForChildDirectedTreatment );
				}
				AdRequest adRequest = adRequestBuilder.build();
				// The AdMob network extras bundle can be null, so the "_noRefresh" flag is only
				// set when the request built one.
				Bundle extras = adRequest.getNetworkExtrasBundle(AdMobAdapter.class);
				if( extras != null )
				{
					extras.putBoolean( "_noRefresh", true );
				}
				// load the video ad
				mRewardAd.loadAd( rewardVideoUnitId, adRequest );
			}
		});
	}
	
	/**
	 * Written on the UI thread by isRewardVideoLoaded's checker and returned to the waiting
	 * caller.
	 */
	boolean videoLoaded = false;
	
	/**
	 * Uses the same lock-then-wait handshake as isInterstitalReady, but it always posts the
	 * checker, and returns false when no rewarded ad has been requested yet.
	 */
	public boolean isRewardVideoLoaded() 
	{
		// Create an anonymous block that can be run from the main thread
		Runnable checker = new Runnable()
		{
			public void run()
			{
				// Have to run on the main thread again because we are calling reward video stuff
				if( mRewardAd != null )
				{
					videoLoaded = mRewardAd.isLoaded();
				}
				
				synchronized(this)
				{
					notify();
				}
			}
		};
		
		videoLoaded = false;
		
		synchronized( checker )
		{
			try 
			{
				// Start running on the main UI thread to deal with Android UI stuff
				getActivity().runOnUiThread( checker );
				
				// wait for execution on main thread
				checker.wait();
			}
			catch ( Exception e )
			{
				Log.i( "com.quavera.rradNetworkMediation", "exception checking for RewardVideo.isLoaded flag: " + e );
			}
		}
		
		return videoLoaded;
	}
	
	/**
	 * The check for a loaded ad runs on the UI thread, so calling this early shows nothing and
	 * sends no message.
	 */
	public void displayRewardVideo()
	{
		getActivity().runOnUiThread( new Runnable() 
		{
			public void run() 
			{
				if( mRewardAd != null && mRewardAd.isLoaded() )
				{
					mRewardAd.show();
				}
			}
		});
	}
	
	/*
	 Reward_video Delegates
	 */
	
	@Override
	public void onRewarded( RewardItem item )
	{
		Log.i( "REWARD_VIDEO", "onRewarded: Reward Type: " + item.getType() + " Amount: " + item.getAmount() );
		// The payload joins type and amount with a comma, for example type coins and amount 10
		// become "coins,10", for the Unity side to split.
		UnitySendMessage( "RRAdNetworkMediationManager" , "onRewarded", item.getType() + "," + item.getAmount() );
	}
	
	@Override
	public void onRewardedVideoAdClosed() 
	{
		Log.i( "REWARD_VIDEO", "onRewardedVideoAdClosed" );
		UnitySendMessage( "RRAdNetworkMediationManager", "onRewardedVideoAdClosed", "" );
	}
	
	@Override
	public void onRewardedVideoAdFailedToLoad( int error ) 
	{
		Log.i( "REWARD_VIDEO", "onRewardedVideoAdFailedToLoad: Code " + error );
		// The raw numeric code is sent without mapping it through getErrorReason.
		String errLog = "Reward Video error with code: " + error;
		UnitySendMessage( "RRAdNetworkMediationManager", "onRewardedVideoAdFailedToLoad", errLog );
	}
	
	@Override
	public void onRewardedVideoAdLeftApplication() {
		Log.i( "REWARD_VIDEO", "onRewardedVideoAdLeftApplication" );
		UnitySendMessage( "RRAdNetworkMediationManager", "onRewardedVideoAdLeftApplication", "" );
	}
	
	@Override
	public void onRewardedVideoAdLoaded() 
	{
		Log.i( "REWARD_VIDEO", "onRewardedVideoAdLoaded" );
		UnitySendMessage( "RRAdNetworkMediationManager", "onRewardedVideoAdLoaded", "" );
	}
	
	@Override
	public void onRewardedVideoAdOpened() 
	{
		Log.i( "REWARD_VIDEO", "onRewardedVideoAdOpened" );
		UnitySendMessage( "RRAdNetworkMediationManager", "onRewardedVideoAdOpened", "" );
	}
	
	@Override
	public void onRewardedVideoStarted()
	{
		Log.i( "REWARD_VIDEO", "onRewardedVideoStarted" );
		UnitySendMessage( "RRAdNetworkMediationManager", "onRewardedVideoStarted", "" );
	}
}
