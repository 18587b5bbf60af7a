/*
 * Builds share text for an auction lot, or for the auction when no lot is given, and sends it to
 * email, Twitter, Google+, Facebook or a generic chooser. launchShare takes the title, asks
 * DefaultBuildRules for custom text, and falls back to string resources when it gets none. It then
 * dispatches on shareType, or only logs when the download link is empty. The other public helpers
 * build single intents with ShareCompat or Intent.createChooser, and each can be called on its
 * own.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.util.Log;

import com.fentazo.auctions.BuildConfig;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ShareUtils {

	public static final String TAG = ShareUtils.class.getSimpleName();
	
	public static final int SHARE_TYPE_GENERIC = 0;
	public static final int SHARE_TYPE_EMAIL = 1;
	public static final int SHARE_TYPE_TWITTER = 2;
	public static final int SHARE_TYPE_GOOGLE_PLUS = 3;
	public static final int SHARE_TYPE_FACEBOOK = 4;
	
	public static void launchShare(
	        Resources res, 
	        Activity activity, 
	        WebDialog.OnCompleteListener onFacebookShareCompleteListener,
	        int shareType,
	        AuctionSummaryEntry auction, 
	        AuctionLotDetailEntry lot ) 
	{
		// The title comes from the lot when it is present; otherwise it comes from the auction,
		// which must then be non-null.
		String shareTitle = null;
		
		if ( lot != null ) {
			shareTitle = lot.getTitle();
		} else {
			shareTitle = auction.getTitle();
		}

		String appName = res.getString(R.string.app_name);
		// The resource format string is filled with the application id. If the result is empty,
		// the check below skips the share entirely.
		String appDownloadLink = String.format(res.getString(R.string.app_download_link_prefix), BuildConfig.APPLICATION_ID);
		
		// Short form: a 35-character title keeps its first 20 characters, trimmed, plus "..."; an
		// 8-character title such as "Old Port" becomes "Old Port...". The trim comes after the
		// cut, so a space at position 20 is dropped.
		String keyTitle = shareTitle.substring(0, Math.min(20, shareTitle.length()));
		String tImpliedLink = keyTitle.trim() + "...";
		
		// tenant-specific share text, if the build rules provide any
		String customMessage = DefaultBuildRules.getInstance().getCustomShareText(res, shareType, auction, lot, shareTitle);
		String customShortMessage = DefaultBuildRules.getInstance().getCustomShareShortFormText(res, shareType, auction, lot, tImpliedLink);
		
		// Custom long text, when non-null, replaces both the personal and the generic body. The
		// custom short text replaces only the Twitter body.
		String messageBodyPersonal = customMessage != null ? customMessage : res.getString(R.string.details_sharing_body_personal, appName, shareTitle, appName, appDownloadLink);
		String messageBody = customMessage != null ? customMessage : res.getString(R.string.details_sharing_body_generic, appName, shareTitle, appDownloadLink);
		String twitterBody = customShortMessage != null ? customShortMessage : res.getString(R.string.details_sharing_body_twitter, appName, tImpliedLink);
		
		// This check runs before any share type, so an empty link stops every channel.
		if (TextUtils.isEmpty(appDownloadLink)) {
			Log.i(TAG, "Ignoring Share Click -- Disabled for demo (no URL supplied)");
		} else if (shareType == SHARE_TYPE_EMAIL) {
			String subject = res.getString(R.string.details_sharing_subject, appName);
			launchEmailIntent(activity, subject, messageBodyPersonal);
		} else if (shareType == SHARE_TYPE_TWITTER) {
			launchTwitterIntent(activity, twitterBody,  appDownloadLink);
		} else if (shareType == SHARE_TYPE_GOOGLE_PLUS) {
			launchGooglePlusIntent(activity, messageBody);
		} else if (shareType == SHARE_TYPE_FACEBOOK) {
			// Without an active session nothing happens and nothing is logged. The Facebook post
			// receives only the download link, not the message bodies.
			Session session = FacebookWrapper.getActiveSession();
			if (session != null) {
				FacebookWrapper.postToMyFeed(activity, session, onFacebookShareCompleteListener, appDownloadLink);
			}
		} else {
			launchGenericShareIntent(activity, messageBody);
		}
	}

	/**
	 * Returns true when at least one activity matches under MATCH_DEFAULT_ONLY.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
	    final PackageManager packageManager = context.getPackageManager();
	    List<ResolveInfo> list =
	            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	
	/**
	 * A null text is sent as an empty string, and the intent is always wrapped in a chooser.
	 */
	public static void launchGenericShareIntent(Activity activity, String type, String text) {
		String message = text;
	    if ( text == null ) {
	    	message = "";
	    }
	    Intent genericShareIntent = ShareCompat.IntentBuilder.from(activity)
	    		.setText(message)
	    		.setType(type)
	    		.createChooserIntent();
	    activity.startActivity(genericShareIntent);
	}	

	public static void launchGenericShareIntent(Activity activity, String text) {
		launchGenericShareIntent(activity, "text/plain", text);
	}
	
    /**
     * A null subject or message is simply left unset. The message/rfc822 type narrows the chooser
     * to email-capable apps.
     */
    public static void launchEmailIntent(Activity activity, String subject, String message) {
    	ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(activity);
    	if ( subject != null ) {
    		intentBuilder.setSubject(subject);
    	}
    	if ( message != null ) {
    		intentBuilder.setText(message);
    	}
    	intentBuilder.setType("message/rfc822");
	    activity.startActivity(intentBuilder.createChooserIntent());
    }

    /**
     * Builds a new intent on every call, so the extra added in launchSMSIntent never affects the
     * isSMSIntentSupported check.
     */
    private static Intent getSMSIntent() {    	
    	Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);                                
        smsIntent.setType("vnd.android-dir/mms-sms");                                                          
        return smsIntent;
    }
    public static boolean isSMSIntentSupported(Context context) {
    	
    	Intent smsIntent = getSMSIntent();
    	return isIntentAvailable(context, smsIntent);
    }
    
    public static void launchSMSIntent(Activity activity, String subject) {
    	Intent smsIntent = getSMSIntent();
        smsIntent.putExtra("sms_body", subject);
        activity.startActivity(Intent.createChooser(smsIntent, "Share via SMS"));
    }
    
    /**
     * The message and the URL are both encoded as UTF-8 query values. If encoding fails, the
     * warning is logged and the activity still starts with whatever was appended so far.
     */
    public static void launchTwitterIntent(Activity activity, String message, String url) {
    	StringBuilder sbLaunchUrl = new StringBuilder("https://twitter.com/intent/tweet?text=");
    	try {
			sbLaunchUrl.append(URLEncoder.encode(message, "UTF-8"));
			sbLaunchUrl.append("&url=");
	    	sbLaunchUrl.append(URLEncoder.encode(url, "UTF-8"));
    	} catch (UnsupportedEncodingException uee) {
    		Log.w(TAG, "Unable to encode share body text:" + uee);
    	}
    	
    	activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(sbLaunchUrl.toString())), "Share Via Twitter"));
    }
    
    /**
     * setPackage limits the target to the Google+ package, and a chooser then wraps the intent.
     */
    public static void launchGooglePlusIntent(Activity activity, String message) throws ActivityNotFoundException {
	    String googlePlusMessage = message ;
	    if ( message == null ) {
	    	googlePlusMessage = "";
	    }
	    Intent googlePlusIntent = ShareCompat.IntentBuilder.from(activity)
	    		.setText(googlePlusMessage)
	    		.setType("text/plain")
	    		.getIntent();
	    	
	    googlePlusIntent.setPackage("com.google.android.apps.plus");
	    activity.startActivity(Intent.createChooser(googlePlusIntent, "Share via Google Plus"));
    }
}
