/*
 * Chooses and caches one PhonePlatform implementation according to LoadingActivity.sdk_Version.
 * The class is loaded by name through reflection, so neither implementation is referenced
 * directly. The static helpers use the cached instance and fall back to
 * Contacts.People.CONTENT_URI when no instance could be created.
 */
package com.dorlatix.newAndroidzb.phone;

import android.app.PendingIntent;
import android.net.Uri;
import android.provider.Contacts;

import com.dorlatix.newAndroidzb.view.LoadingActivity;

public class SystemPlatform{
    public interface PhonePlatform{
        public Uri GetPhoneContactContentUri();

        public boolean SendSmsMessage(String destinationAddress, String scAddress,String text,
                                      PendingIntent sentIntent, PendingIntent deliveryIntent);
    }

    /**
     * Shared cache: the first successful creation is reused, and a failure leaves it null, so the
     * next call tries again.
     */
    static PhonePlatform AppContactHelper = null;

    public static PhonePlatform GetPhonePlatformInstance()
    {

        if(null != AppContactHelper)return AppContactHelper;
        try {
            Class<?> obj;
            // A version of 5 or higher selects PhonePlatform_2x; anything lower selects
            // PhonePlatform_1x.
            if(LoadingActivity.sdk_Version >= 5)obj = Class.forName("com.dorlatix.newAndroidzb.phone.PhonePlatform_2x");
            else obj = Class.forName("com.dorlatix.newAndroidzb.phone.PhonePlatform_1x");
            if(null != obj)
                AppContactHelper = (PhonePlatform)obj.newInstance();
            else
                AppContactHelper = null;
        }
        catch (Exception ex) {
            // Any reflection or cast error ends as a null platform instead of an exception.
            AppContactHelper = null;
        }
        return AppContactHelper;
    }

    public static Uri GetPhoneContactContentUri() {
        PhonePlatform  contactPl = GetPhonePlatformInstance();

        if(null != contactPl)
            return  contactPl.GetPhoneContactContentUri();

        return Contacts.People.CONTENT_URI;
    }

    public static String GetEditPhoneContactContentUri() {
        // Gives the contact URI string followed by a trailing slash.
        return GetPhoneContactContentUri().toString()+"/";
    }
}
