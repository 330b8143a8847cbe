package com.lorvirio.WakeUpAlarm.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lorvirio.WakeUpAlarm.R;

/**
 * The app's About links.
 */
public class AboutView {

    /**
     * Opens the app's Facebook page in the Facebook app when it is installed, else at the page's
     * web address.
     */
    public static Intent getOpenFacebookIntent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.facebook_page_app_uri)));
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.facebook_page_url)));
        }
    }
}
