/*
 * Connects a native game layer to Google Mobile Ads, the User Messaging Platform consent flow and
 * Firebase Crashlytics. The constructor gets the consent information, calls the native init,
 * starts the consent update and then initializes MobileAds. Each load method stores the ad unit
 * IDs it is given. Whenever consent status is refreshed, updateConsentStatus uses those stored IDs
 * to load the interstitial, rewarded ad and banners again. Banner heights, ad-shown events and
 * paid revenue go back to native code through the native methods. showRewarded sets
 * skipInterstitial, and the next showInterstitial call then does nothing unless the rewarded ad's
 * dismissal or show failure clears the flag first.
 */
package selrevan.firebase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;

public class Firebase {

    Activity spawner;
    AdMobPresenter presenter;

    /**
     * These are the last IDs passed to the load methods, kept so updateConsentStatus can repeat
     * the loads. An empty ID means that kind of ad is not requested.
     */
    private String bannerLID = "";
    private String bannerPID = "";
    private String interstitialID = "";
    /**
     * Set by showRewarded and cleared when the rewarded ad is dismissed or fails to show, or by
     * the first showInterstitial call that finds it set.
     */
    private boolean skipInterstitial = false;
    private String rewardedID = "";
    private String userID = "";

    /**
     * Becomes false only when MobileAds.initialize throws UnsupportedOperationException. It blocks
     * interstitial and rewarded loads and banner ad requests, but banner views are still created
     * and attached.
     */
    private boolean hasAds;
    /**
     * Non-null only from a successful load until the ad is shown, dismissed or fails to show.
     */
    private InterstitialAd interstitial;
    /**
     * Non-null while a loaded rewarded ad waits to be shown; isVideoReady reports exactly this.
     */
    private RewardedAd rewarded;

    private AdView bannerViewLandscape;
    private AdView bannerViewPortrait;

    /**
     * Must be set before initEUConsent runs, because the updateConsentStatus call reached from
     * there reads it through canRequestAds in every load method.
     */
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    public Firebase(Activity spawner,AdMobPresenter presenter) {
        this.spawner = spawner;
        this.presenter = presenter;
        hasAds = true;
        consentInformation = UserMessagingPlatform.getConsentInformation(this.spawner);
        // At this point every stored ID is empty, so the loads that initEUConsent sets off load no
        // ads. The banner path only reports a size of 0 and 0 if consent already allows requests.
        Firebase_init();
        initEUConsent();
        // Only UnsupportedOperationException is caught; it switches ads off instead of failing the
        // constructor.
        try {
            MobileAds.initialize(spawner);
            // The listed hashed device ID gets test ads instead of live ones.
            RequestConfiguration configuration =new RequestConfiguration.Builder()
                    .setTestDeviceIds(Arrays.asList("FEAD88F3BD643251FDB6E3CC11AE0BAB")).build();
            MobileAds.setRequestConfiguration(configuration);
        } catch (UnsupportedOperationException e) {
            Log.e("SDL", "Unable to initialize AdMob");
            hasAds = false;
        }
    }

    /**
     * Returns an anchored adaptive size for a width in dp. UILoadBanner passes the longer screen
     * side for landscape and the shorter side for portrait.
     */
    public AdSize getAdSize(boolean fland,final int awidth) {
        if(fland) {
            return AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(spawner, awidth);
        } else {
            return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(spawner, awidth);
        }
    }

    /**
     * Posts the work to the UI thread, because AdView creation and view hierarchy changes must
     * happen there.
     */
    public void loadBanner(final String fladid,final String fpadid) {
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UILoadBanner(fladid,fpadid);
            }
        });
    }

    /**
     * The IDs are stored before the consent check, so a blocked call is still repeated later by
     * updateConsentStatus once ads may be requested.
     */
    public void UILoadBanner(final String fladid,final String fpadid) {

        bannerLID = fladid;
        bannerPID = fpadid;
        if(!consentInformation.canRequestAds()){
            return;
        }
        Display display = spawner.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = outMetrics.density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;

        // Example: a 1080x2400 pixel screen with density 2.625 gives 411.4 x 914.3 dp, truncated
        // to 411 and 914. After the swap, the landscape banner is sized for 914 and the portrait
        // banner for 411, whatever the current orientation is.
        int awidth = (int) dpWidth;
        int aheight = (int) dpHeight;

        // awidth becomes the longer side, aheight the shorter one
        if(awidth < aheight) {
            int tmp = awidth;
            awidth = aheight;
            aheight = tmp;
        }

        // Repeated calls replace and destroy the banners instead of stacking views. This relies on
        // presentBanner having attached each view to a ViewGroup.
        if(bannerViewLandscape != null) {
            ((ViewGroup)bannerViewLandscape.getParent()).removeView(bannerViewLandscape);
            bannerViewLandscape.destroy();
            bannerViewLandscape = null;
        }
        if(bannerViewPortrait != null) {
            ((ViewGroup)bannerViewPortrait.getParent()).removeView(bannerViewPortrait);
            bannerViewPortrait.destroy();
            bannerViewPortrait = null;
        }

        // An empty ID skips that orientation. The view starts hidden and is handed to the
        // presenter for attaching before any load, and showBanner later picks which one is
        // visible.
        if(bannerLID.length() > 0) {
            bannerViewLandscape = new AdView(spawner);
            bannerViewLandscape.setVisibility(View.GONE);
            bannerViewLandscape.setBackgroundColor(Color.BLACK);

            bannerViewLandscape.setAdUnitId(bannerLID);
            // Paid events from this banner are tagged with the unit ID given to this call.
            bannerViewLandscape.setOnPaidEventListener(new OnPaidListener (this,fladid));
            bannerViewLandscape.setAdSize(getAdSize(true,awidth));
            presenter.presentBanner(bannerViewLandscape);
        }

        if(bannerPID.length() > 0) {
            bannerViewPortrait = new AdView(spawner);
            bannerViewPortrait.setVisibility(View.GONE);
            bannerViewPortrait.setBackgroundColor(Color.BLACK);

            bannerViewPortrait.setAdUnitId(bannerPID);
            bannerViewPortrait.setOnPaidEventListener(new OnPaidListener (this,fpadid));

            bannerViewPortrait.setAdSize(getAdSize(false,aheight));
            presenter.presentBanner(bannerViewPortrait);
        }

        // When hasAds is false, the views stay attached and sized but no ad request is made.
        if(hasAds) {
            Log.d("SDL", "LOAD BANNER " + bannerLID + "|" + bannerPID);

            if(bannerViewPortrait != null) {
                // The view is captured so the failure callback can tell whether it is still the
                // current banner.
                final AdView banner = bannerViewPortrait;
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerViewPortrait.loadAd(adRequest);

                bannerViewPortrait.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed banner is detached and dropped, and the new sizes are reported
                        // so the native side stops reserving space for it. A banner already
                        // replaced by a later load is left alone.
                        Log.e("SDL", "BANNER ERROR " + loadAdError.toString());
                        if(bannerViewPortrait != banner) return;
                        ((ViewGroup)bannerViewPortrait.getParent()).removeView(bannerViewPortrait);
                        bannerViewPortrait = null;
                        reportBannerSize();
                    }
                });
            }

            if(bannerViewLandscape != null) {
                final AdView banner = bannerViewLandscape;
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerViewLandscape.loadAd(adRequest);

                bannerViewLandscape.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("SDL", "BANNER ERROR " + loadAdError.toString());
                        // Same guard as the portrait listener: a banner replaced by a later load
                        // is ignored.
                        if(bannerViewLandscape != banner) return;
                        ((ViewGroup)bannerViewLandscape.getParent()).removeView(bannerViewLandscape);
                        bannerViewLandscape = null;
                        reportBannerSize();
                    }
                });
            }
        }
        // Heights are reported at once from the chosen ad sizes, before either load finishes, so
        // native code can reserve space early.
        reportBannerSize ();
    }

    /**
     * Heights are in pixels, and 0 is sent for an orientation with no view. A view counts whatever
     * its visibility, so with only a portrait banner the native side gets 0 and its height.
     */
    public void reportBannerSize() {
        int   lheight = 0;
        if(bannerViewLandscape != null) {
            lheight = bannerViewLandscape.getAdSize().getHeightInPixels(spawner);
        }
        int   pheight = 0;
        if(bannerViewPortrait != null) {
            pheight = bannerViewPortrait.getAdSize().getHeightInPixels(spawner);
        }
        Firebase_bannerSize(lheight,pheight);
    }

    /**
     * Both banners are hidden first, so at most one is visible. If the requested orientation has
     * no view, none is shown, but the heights are still reported.
     */
    public void showBanner(final boolean fland) {
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(bannerViewPortrait != null) {
                    bannerViewPortrait.setVisibility(View.GONE);
                }
                if(bannerViewLandscape != null) {
                    bannerViewLandscape.setVisibility(View.GONE);
                }

                if(fland) {
                    if(bannerViewLandscape!=null) {
                        bannerViewLandscape.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(bannerViewPortrait != null) {
                        bannerViewPortrait.setVisibility(View.VISIBLE);
                    }
                }
                reportBannerSize ();
            }
        });
    }

    public void showAdTest() {
    }
    /**
     * Sends 0 and 0 directly instead of calling reportBannerSize, which would still count the
     * hidden views.
     */
    public void hideBanner() {
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bannerViewPortrait!=null) {
                    bannerViewPortrait.setVisibility(View.GONE);
                }
                if(bannerViewLandscape!=null) {
                    bannerViewLandscape.setVisibility(View.GONE);
                }
                Firebase_bannerSize(0,0);
            }
        });
    }

    /**
     * Passes revenue to native code with the unit ID fixed at creation. The value is in millionths
     * of the currency unit, so 0.0025 USD arrives as 2500.
     */
    public class OnPaidListener implements OnPaidEventListener {
        private Firebase owner;
        private String adunitid;

        public OnPaidListener(Firebase owner ,String adunitid) {
            this.owner = owner;
            this.adunitid = adunitid;
        }
        @Override
        public void onPaidEvent(@NonNull final AdValue adValue) {
            Log.i("SDL", "onPaidEvent ### "+ adValue);
            owner.Firebase_OnPaidEvent(adValue.getValueMicros(),adValue.getCurrencyCode(),adValue.getPrecisionType(),adunitid);
        }
    };

    /**
     * The ID is stored and the current ad dropped before the checks, so an empty ID or missing
     * consent leaves nothing for showInterstitial to show. The checks run on the caller's thread,
     * and the load is posted to the UI thread.
     */
    public void loadInterstitial(String adUnitid) {

        interstitialID = adUnitid;
        interstitial = null;
        if(!hasAds || adUnitid.equals("")) {
            return;
        }

        if(!consentInformation.canRequestAds()){
            return;
        }

        final Firebase owner = this;

        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AdRequest adRequest = new AdRequest.Builder().build();

                // Reads the interstitialID field when the Runnable runs, not the parameter, so a
                // later call made before then changes which unit loads.
                InterstitialAd.load(spawner, interstitialID, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                Log.i("SDL", "AD LOADED");
                                interstitial = interstitialAd;
                                interstitial.setOnPaidEventListener(new OnPaidListener (owner,interstitial.getAdUnitId()));
                                // Every outcome clears the ad and none starts a new load, so the
                                // caller must call loadInterstitial again. Only dismissal notifies
                                // native code, with false meaning not rewarded.
                                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.i("SDL", "DISMISSED WILL NOT RELOAD AD");
                                        Firebase_OnAdShown(false);
                                        interstitial = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.i("SDL", "FAILED WILL NOT RELOAD AD");
                                        interstitial = null;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Log.i("SDL", "SHOWED WILL NOT RELOAD AD");
                                        interstitial = null;
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                Log.i("SDL", "AD FAILED "+loadAdError.getMessage()+" "+interstitialID);
                                interstitial = null;
                            }
                        });

            }
        });
    }

    /**
     * A set skipInterstitial consumes this one call and resets, so the following call behaves
     * normally.
     */
    public void showInterstitial()
    {
        spawner.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (!skipInterstitial)
                {
                    if (interstitial != null) {
                    	interstitial.show(spawner);
                    } else {
						Log.i("SDL", "NO AD LOADED!!");
                    }
                }
                else
                {
                    skipInterstitial = false;
                }
            }
        });
    }

    public boolean isVideoReady()
    {
        return rewarded != null;
    }

    /**
     * hasAds is checked before the IDs are stored, so without ads the IDs are not kept for
     * updateConsentStatus. Both an ad unit ID and a user ID are required, and the user ID is sent
     * for server-side reward verification.
     */
    public void loadRewarded(String adUnitid,String auserID) {

        if(!hasAds) {
            return;
        }

        this.rewardedID = adUnitid;
        this.userID = auserID;

        if(adUnitid.isEmpty() || this.userID.isEmpty()) {
            return;
        }

        if(!consentInformation.canRequestAds()){
            return;
        }

        final Firebase owner = this;

        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AdRequest adRequest = new AdRequest.Builder().build();

                // Uses the rewardedID field as it is when the Runnable runs, as the interstitial
                // load does.
                RewardedAd.load(spawner, rewardedID,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            Log.i("SDL", "REWARDED LOADED");
                            rewarded = rewardedAd;
                            rewarded.setOnPaidEventListener(new OnPaidListener (owner,rewarded.getAdUnitId()));
                            ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder().setUserId(userID).build();
                            rewarded.setServerSideVerificationOptions(options);
                            // After dismissal or a failure to show, the flag is cleared, the ad
                            // dropped and a new load started at once with the same IDs. Dismissal
                            // then tells native code that a rewarded ad was shown.
                            rewarded.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.i("SDL", "DISMISSED WILL LOAD REWARDED");
                                    skipInterstitial = false;
                                    rewarded = null;
                                    loadRewarded(rewardedID,userID);
                                    Firebase_OnAdShown(true);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.i("SDL", "FAILED WILL LOAD REWARDED");
                                    skipInterstitial = false;
                                    rewarded = null;
                                    loadRewarded(rewardedID,userID);
                                }
                            });
                        }
                        // A failed load does not retry. Nothing loads again until loadRewarded or
                        // updateConsentStatus is called.
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i("SDL", "REWARDED FAILED " + loadAdError.getMessage());
                            rewarded = null;
                        }
                    });
                }
            });
    }

    /**
     * The flag is set even when no rewarded ad is loaded; then nothing clears it except the next
     * showInterstitial call. The reward listener is empty, and native code hears only through
     * Firebase_OnAdShown(true) on dismissal.
     */
    public void showRewarded() {
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                skipInterstitial = true;
                if (rewarded != null) {
                    rewarded.show(spawner, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        }
                    });
                } else {
                    Log.i("SDL", "NO REWARDED LOADED!!");
                }
            }
        });
    }

    /**
     * The exception escapes the posted Runnable on the UI thread, so nothing catches it and the
     * app crashes. Crashlytics can then record it.
     */
    protected void TestCrash() {
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("Forced Test Crash");
            }
        });
    }

    /**
     * The key-value pair is attached to later Crashlytics reports.
     */
    public void setCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key,value);
    }

    public static void recordException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }


    // native
    public native void Firebase_init();
    /**
     * Landscape height first, then portrait, both in pixels and 0 when that banner is missing.
     */
    public native void Firebase_bannerSize(int lheight,int pheight);
    public native void Firebase_OnAdShown(boolean isRewarded);
    public native void Firebase_OnPaidEvent(long valueMicros,String currencyCode,int precisionType,String adUnitId);

    /**
     * The debug settings force EEA geography only when this device matches the listed hashed test
     * ID. updateConsentStatus runs before the request so the cached consent status applies at
     * once, and it runs again when the update succeeds.
     */
    public void initEUConsent() {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this.spawner)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("FEAD88F3BD643251FDB6E3CC11AE0BAB")
                .build();

        ConsentRequestParameters.Builder b = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false);

        if(debugSettings.isTestDevice()) {
            b = b.setConsentDebugSettings(debugSettings);
        }
        ConsentRequestParameters params = b.build();

        updateConsentStatus();

        consentInformation.requestConsentInfoUpdate(
                this.spawner,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // A successful form load calls updateConsentStatus again, so one update
                        // can refresh the status and repeat the ad loads twice.
                        if(consentInformation.isConsentFormAvailable()) {
                            loadConsentForm();
                        }
                        updateConsentStatus();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e("SDL",formError.getMessage());
                    }
                });
    }

    public void updateConsentStatus() {
        // gad_rdp is always written, either 0 or 1, so a status that moves from obtained to
        // something else sets it back to 1.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(spawner);
        boolean consentObtained = consentInformation!=null && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;
        // Written to the default shared preferences under this key: 1 restricts data processing,
        // so it is set when consent is not obtained.
        prefs.edit().putInt("gad_rdp", consentObtained?0:1).apply();
        // Each load returns early on an empty ID or when ads may not be requested, so calling all
        // three is harmless before any IDs are known.
        loadInterstitial(interstitialID);
        loadRewarded(rewardedID,userID);
        loadBanner(bannerLID,bannerPID);
    }

    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this.spawner,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm form) {
                        consentForm = form;
                        // The form is shown automatically only when consent is REQUIRED. Otherwise
                        // it is kept so showConsentForm can open it on demand.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            showConsentForm();
                        }
                        updateConsentStatus();
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.e("SDL", formError.getMessage());
                    }
                }
        );
    }

    /**
     * True once any form has loaded; it is not cleared after showing.
     */
    public boolean hasConsentForm() {
        return consentForm != null;
    }

    /**
     * Requires a loaded form; check hasConsentForm first. After dismissal a new form is loaded,
     * and its success handler runs updateConsentStatus, which rewrites gad_rdp and repeats the ad
     * loads with the new choice.
     */
    public void showConsentForm() {
        spawner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                consentForm.show(
                    spawner,
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(@Nullable FormError formError) {
                            if (formError != null) {
                                Log.e("SDL", formError.getMessage());
                            }
                            loadConsentForm();
                        }
                    }
                );
            }
        });
    }

}
