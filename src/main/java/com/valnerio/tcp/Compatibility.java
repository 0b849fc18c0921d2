package com.valnerio.tcp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Compatibility utilities for device and API level specific behaviour.
 */
public class Compatibility {
	// cached API level
	static private int currentApi = 0;

	// cache for priviledged call intents
	static private List<ResolveInfo> callIntents = null;

	static private final String THIS_FILE = "ii";

	/**
	 * Returns the version of the android API this phone support.
	 * @return the api version  supported
	 */
	public static int getApiLevel() {
		if(currentApi > 0){
			return currentApi;
		}

		try {
			if(Build.VERSION.SDK.equalsIgnoreCase("3")){
				currentApi = 3;
			}else{
				currentApi = 0;
				Class vChk = Class.forName("android.os.Build$VERSION");
				Field f = vChk.getDeclaredField("SDK_INT");

				currentApi = f.getInt(null);
			}
			Log.i(THIS_FILE,"====Compatibility===="+"currentApi==="+currentApi);
			return currentApi;

		} catch (Exception e) {
			// Ignore eventual exceptions
		}

		return currentApi;
	}

	/**
	 * Checks if current api level is superior or equal to the api level in
	 * parameter
	 * 
	 * @param api the requested api for a feature
	 */
	public static boolean isCompatible(int api) {
		return (getApiLevel() >= api);
	}

	/**
	 * Audio stream to use during calls
	 */
	public static int getInCallStream() {
		if(Build.BRAND.equalsIgnoreCase("archos") && Build.DEVICE.equalsIgnoreCase("g7a")) {
			return AudioManager.STREAM_MUSIC;
		}
		return 0;
	}

	/**
	 * Should the app use the Android routing API ?
	 * 
	 * @return true if the android routing API should be used, false otherwise
	 */
	public static boolean shouldUseRoutingApi() {
		Log.d(THIS_FILE, "Current device "+ Build.BRAND+" - "+Build.DEVICE);
		boolean used = false;

		if(!Compatibility.isCompatible(9)) {
			if(Build.PRODUCT.equalsIgnoreCase("htc_supersonic")) {
				used = true;
			} else if(!Compatibility.isCompatible(4)) {
				used = true;
			}
		}

		return used;
	}
	/**
	 * Should the app use the Android mode API ?
	 * 
	 * @return true if the android mode API should be used, false otherwise
	 */
	public static boolean shouldUseModeApi() {
		Log.d(THIS_FILE, "Current device "+ Build.BRAND+" - "+Build.DEVICE);
		boolean used = false;
		
		if(Compatibility.isCompatible(9)) {
			used = false;
		} else {
			if(Build.DEVICE.equalsIgnoreCase("blade")){
				used = true;
				return used;
			}
			if(Build.DEVICE.equalsIgnoreCase("GT-I5500")){
				used = true;
				return used;
			}
			if(Build.PRODUCT.equalsIgnoreCase("htc_supersonic")){
				used = true;
				return used;
			}
			if(Build.DEVICE.toLowerCase().startsWith("thunder")){
				used = true;
				return used;
			}
			
			if (Build.DEVICE.equalsIgnoreCase("U8150")
				|| Build.DEVICE.equalsIgnoreCase("U8110")
				|| Build.DEVICE.equalsIgnoreCase("U8120")
				|| Build.DEVICE.equalsIgnoreCase("U8100") ) {
				used = true;
				return used;
			}
		}

		return used;
	}

	public static String guessInCallMode(){
		if(!Compatibility.isCompatible(11) && Build.DEVICE.toUpperCase().startsWith("GT-I9100")){
			return Integer.toString(AudioManager.MODE_NORMAL);
		} else if(Build.BRAND.equalsIgnoreCase("sdg") || Compatibility.isCompatible(10)){
			return Integer.toString(AudioManager.MODE_IN_COMMUNICATION);
		} else if(Build.DEVICE.equalsIgnoreCase("blade")){
			return Integer.toString(AudioManager.MODE_IN_CALL);
		} else if(!Compatibility.isCompatible(5)){
			return Integer.toString(AudioManager.MODE_IN_CALL);
		}
		return Integer.toString(AudioManager.MODE_NORMAL);
	}
	
	public static String getDefaultMicroSource(){
		if (!Compatibility.isCompatible(11) && Build.DEVICE.toUpperCase().startsWith("GT-I9100")) {
			return Integer.toString(MediaRecorder.AudioSource.MIC);
		} else if (Compatibility.isCompatible(10)) {
			return Integer.toString(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
		} else {
			return Integer.toString(MediaRecorder.AudioSource.DEFAULT);
		}
	}

	public static String getDefaultFrequency(){
		if (Build.DEVICE.equalsIgnoreCase("olympus")) {
			return "32000";
		} else
		if (Compatibility.isCompatible(4)) {
			return "16000";
		} else {
			return "8000";
		}
	}

	public static String getCpuAbi() {
		if (Compatibility.isCompatible(4)) {
			try {
				Field cpuField = Build.class.getField("CPU_ABI");
				return cpuField.get(null).toString();
			} catch (Exception e) {
				Log.w(THIS_FILE, "Announce to be android 1.6 but no CPU ABI field", e);
			}
		}
		return "armeabi";
	}

	private static boolean needPspWorkaround(){
		// Default, yes
		boolean use = true;

		if (Build.DEVICE.equalsIgnoreCase("vivo")) {
			// Always needed on this device
		} else if (Compatibility.isCompatible(11)) {
			use = false;
		} else {
			if (Build.PRODUCT.toLowerCase().startsWith("htc") || Build.BRAND.toLowerCase().startsWith("htc")
					|| Build.PRODUCT.toLowerCase().equalsIgnoreCase("inc")
					|| Build.DEVICE.equalsIgnoreCase("passion")) {
				if(Build.DEVICE.equalsIgnoreCase("hero")
				|| Build.DEVICE.equalsIgnoreCase("magic")
				|| Build.DEVICE.equalsIgnoreCase("tatoo")
				|| Build.DEVICE.equalsIgnoreCase("dream")
				|| Build.DEVICE.equalsIgnoreCase("legend")){
					use = false;
				} else if (Compatibility.isCompatible(9) && Build.DEVICE.equalsIgnoreCase("passion")){
					use = false;
				}
			} else if ((Build.BRAND.toLowerCase().startsWith("dell") && Build.DEVICE.equalsIgnoreCase("streak"))
					|| Build.DEVICE.toLowerCase().contains("milestone2")
					|| Build.BOARD.toLowerCase().contains("sholes")
					|| Build.PRODUCT.toLowerCase().contains("sholes")
					|| Build.DEVICE.equalsIgnoreCase("olympus")
					|| Build.DEVICE.toLowerCase().contains("umts_jordan")) {
				use = true;
			} else {
				use = false;
			}
		}
		
		return use;
	}

	private static boolean needToneWorkaround(){
		if (Build.PRODUCT.toLowerCase().startsWith("gt-i5800")
				|| Build.PRODUCT.toLowerCase().startsWith("gt-i5801")) {
			return true;
		}
		return false;	
	}

	private static boolean needSGSWorkaround() {
		if (!Compatibility.isCompatible(9)
				&& (Build.DEVICE.toUpperCase().startsWith("GT-I9000") || Build.DEVICE.toUpperCase().startsWith("GT-P1000"))) {
			return true;
		}
		return false;
	}

	public static boolean useFlipAnimation(){
		if(!Build.BRAND.equalsIgnoreCase("archos")
				|| !Build.DEVICE.equalsIgnoreCase("g7a")) {
			return true;
		}
		// But not working on Archos
		return false;
	}

	/**
	 * Get possible activities for a given intent
	 * Permits to avoid null pointer exception even on buggy devices with 
	 * broken intents resolver.
	 * If exception is detected, we return an empty list.
	 * @param ctxt Your app context
	 * @param i The intent to get activities for
	 * @return List of possible activities on the system context for given
	 *         intent
	 */
	public static List<ResolveInfo> getPossibleActivities(Context ctxt, Intent i) {
		PackageManager packageManager = ctxt.getPackageManager();

		List<ResolveInfo> list;
		try {
			list = packageManager.queryIntentActivities(i,
					PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
		} catch (NullPointerException e) {
			list = new ArrayList<ResolveInfo>();
		}
		return list;
	}

	/**
	 * Retrieves the intent used for "priviledged" calls.
	 * @param number The phone number to call should be in intent data
	 * @return Intent the intent used for making call
	 */
	public static Intent getPriviledgedIntent(String number) {

		Intent i = new Intent("android.intent.action.CALL_PRIVILEGED");
		Uri.Builder b = new Uri.Builder();
		b.scheme("tel").appendPath(number);
		i.setData(b.build());
		return i;
	}

	/**
	 * Get the list of intent that can be resolved by "priviledged" calls actions
	 * @param ctxt Your app context
	 * @return List of resolve infos
	 */
	public static final List<ResolveInfo> getIntentsForCall(Context ctxt) {
		if (callIntents == null) {
			callIntents = getPossibleActivities(ctxt, getPriviledgedIntent("123"));
		}
		return callIntents;
	}

	/**
	 * Queries the package manager to know if a given intent can be resolved on current system.
	 */
	public static boolean canResolveIntent(Context context,
			Intent intent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolved = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return resolved.size() > 0;
	}

	public static Intent getContactPhoneIntent() {
		Uri peopleUri;
		Intent intent = new Intent(Intent.ACTION_PICK);		
		if (!Compatibility.isCompatible(5)) {
			peopleUri = Contacts.People.CONTENT_URI;
			intent.setData(peopleUri);
		} else {
			peopleUri = Uri.parse("content://com.android.contacts/contacts");
			intent.setData(peopleUri);
		}
		return intent;
	}
	
	/**
	 * Check if we're running on a tablet screen
	 * @param ctxt a Context with the appropriated resources.
	 * @return true if this application is running on a tablet
	 */
	public static boolean isTabletScreen(Context ctxt){
		boolean isTablet = false;
		if(!isCompatible(4)){
			// No screen layout before android 1.6
			isTablet = false;
		}else{
			Configuration cfg = ctxt.getResources().getConfiguration();
			
			try {
				Field f = Configuration.class.getDeclaredField("screenLayout");
				
				
				int screenLayout = (Integer) f.get(cfg);
				
				// Large and x-large screens are treated as tablets
				if ( (screenLayout & 0xf) == 0x3 || (screenLayout & 0xf) == 0x4) {
					isTablet = true;
				}
			} catch (Exception e) {
				isTablet = false;
			}
		}
		return isTablet;
	}
}
