/*
 * Extends TalnenixActivity with the Android-side services the native code reaches. onCreate shows
 * a splash layout over mLayout, builds the Firebase, Facebook, socket, store, review and Google
 * sign-in handlers, then records any deep-link data from the launch intent. Deep-link data passes
 * through the saved_intent_data preferences: handleIntentData stores it under last_intent_data
 * unless it equals main_intent_data, and popIntentData hands it out once. The other public methods
 * post view and window changes to the UI thread, or forward activity results and destruction to
 * the handlers.
 */
package selrevan.cliente;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import selrevan.fb.Facebook;
import selrevan.firebase.AdMobPresenter;
import selrevan.firebase.Firebase;
import selrevan.googlelogin.GoogleLogin;
import selrevan.review.Review;
import selrevan.sio.SocketIO;
import selrevan.store.Store;

import java.util.Locale;

import org.talnenix.lib.TalnenixActivity;

public class MainActivity extends TalnenixActivity implements AdMobPresenter {

	Facebook fbHandler;
	SocketIO sioHandler;
	Firebase firebaseHandler;
	GoogleLogin gauth;
	protected View splash;
	Store store;
	Review review;

	/**
	 * Adds the given banner view to mLayout at its wrapped size, pinned to the top edge and
	 * centred horizontally; the change is posted to the UI thread because views may only be
	 * changed there and the caller may be on another thread.
	 */
	@Override
	public void presentBanner(final View fbanner) {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				parms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mLayout.addView(fbanner, parms);
			}
		});
	}


	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme);
		// The splash is added before any handler is built, so it covers mLayout while they start;
		// removeSplash takes it away later.
		showSplash();
		firebaseHandler = new Firebase(MainActivity.this, this);
		fbHandler = new Facebook(MainActivity.this);
		sioHandler = new SocketIO(MainActivity.this);
		store = new Store(MainActivity.this);
		review = new Review(MainActivity.this);
		String googleApiKey = getResources().getString(R.string.googleapi);
		gauth = new GoogleLogin(MainActivity.this, googleApiKey);
		handleIntentData(getIntent());
	}

	
	private void handleIntentData(final Intent intent){
		SharedPreferences sharedPref = getSharedPreferences("saved_intent_data", Context.MODE_PRIVATE);
		String savedOpeningData = sharedPref.getString("main_intent_data", "");
		String intentData = intent.getDataString();
	    if(intentData != null && !intentData.equals(savedOpeningData)){
	    	String[] tks = intentData.split("//", 2);
	    	saveIntentData("last_intent_data", tks.length > 1 ? tks[1] : intentData);
		}
	}
	
	
	/**
	 * apply() writes to disk asynchronously, but the in-memory preferences already hold the new
	 * value, so a read right after sees it.
	 */
	private void saveIntentData(final String key, final String value) {
		SharedPreferences sharedPref = getSharedPreferences("saved_intent_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putString(key, value);
	    editor.apply();
	}
	
	
	/**
	 * Stores the current intent's data string under main_intent_data, which handleIntentData
	 * compares against on later launches.
	 */
	public void saveMainIntent(){		
		Intent intent = getIntent();
		String data = intent.getDataString();
		saveIntentData("main_intent_data", data);
	}
	
	
	/**
	 * Returns the pending link text and clears it, so each value is returned once; gives "" when
	 * nothing is pending.
	 */
	public String popIntentData() {
		SharedPreferences sharedPref = getSharedPreferences("saved_intent_data", Context.MODE_PRIVATE);
		String data = sharedPref.getString("last_intent_data", "");
		saveIntentData("last_intent_data", "");
		return data;
	}
	

	/**
	 * If inflating or adding fails, the exception is swallowed and splash stays null, which turns
	 * removeSplash into a no-op.
	 */
	protected void showSplash(){
		splash = null;
		try {
			splash = getLayoutInflater().inflate(R.layout.main, null);
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mLayout.addView(splash, parms);
		}
		catch(Exception exp){
		}
	}
	

	public String defaultLanguage(){
		return Locale.getDefault().getLanguage();
	}
	
	@Override
	public void onJNIException(Throwable ex){
		Firebase.recordException(ex);
	}
	
	/**
	 * Can be called more than once: the null check and reset make later calls do nothing.
	 */
	public void removeSplash(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(splash != null){
					mLayout.removeView(splash);
					splash = null;
				}
			}
		});
	}
	

	@Override
	public void onDestroy() {
		// The socket handler is shut down before the activity's own teardown in super.onDestroy.
		sioHandler.onDestroy();
		super.onDestroy();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the Facebook and the Google sign-in handler.
		if(fbHandler != null)
			fbHandler.onActivityResult(requestCode, resultCode, data);
		if(gauth != null)
			gauth.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected String[] getLibraries(){
		return new String[]{"SDL2","main",};
	}

	/**
	 * With lock true, keeps the current landscape side: rotations 180 and 270 map to reverse
	 * landscape, while 0 and 90 map to normal landscape. With false, the orientation is left to
	 * the system again.
	 */
	public void lockLandscape(boolean lock){
		if(lock){
		    int currentrotation = getWindowManager().getDefaultDisplay().getRotation();
			if(currentrotation==Surface.ROTATION_180 || currentrotation==Surface.ROTATION_270){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			return;
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}


	/**
	 * Lays content out behind the system bars and hides them, letting a swipe show them briefly.
	 * It then asks mLayout to lay out again for the new insets.
	 */
	public void invalidateLayout(){
		runOnUiThread(
     	   new Runnable(){			
     		   @Override
     		   public void run() {
     			 WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
     			 WindowInsetsControllerCompat windowInsetsController =
     			            new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
     			 windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
     			 windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
     			 mLayout.requestLayout();
     		   }
         } );
	}


	@Override
	protected String getMainSharedObject(){
		// Matches the "main" entry returned by getLibraries.
		return "libmain.so";
	}
	
}
