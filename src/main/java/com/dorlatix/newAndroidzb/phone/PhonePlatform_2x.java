/*
 * SMS and contacts implementation built on ContactsContract and android.telephony.SmsManager.
 * SystemPlatform chooses it when the SDK version is 5 or higher. Long texts are sent as a single
 * multipart message instead of separate messages.
 */
package com.dorlatix.newAndroidzb.phone;

import android.app.PendingIntent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class PhonePlatform_2x implements SystemPlatform.PhonePlatform {
    SmsManager smsManager = null;

    @Override
    public Uri GetPhoneContactContentUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }
    @Override
    public boolean SendSmsMessage(String destinationAddress, String scAddress,String text,
                                  PendingIntent sentIntent, PendingIntent deliveryIntent){
        try{
            if(smsManager == null)smsManager =  SmsManager.getDefault();

            // Texts longer than 70 characters go through divideMessage; shorter ones use a single
            // sendTextMessage call.
            if(text.length()>70)
            {
                ArrayList<String> array = smsManager.divideMessage(text);
                ArrayList<PendingIntent> SendIntentList = null;
                ArrayList<PendingIntent> deliveryIntentList = null;
                // A list is created only for an intent that is non-null, so a null intent is
                // passed on as a null list rather than a list of nulls.
                if(sentIntent != null)SendIntentList = new ArrayList<PendingIntent>(array.size());
                if(deliveryIntent != null)deliveryIntentList = new ArrayList<PendingIntent>(array.size());
                // Each list gets the same intent once per part; three parts with a sentIntent give
                // three identical entries.
                for(int i =0;i < array.size();i++)
                {
                    if(sentIntent != null)SendIntentList.add(sentIntent);
                    if(deliveryIntent != null)deliveryIntentList.add(deliveryIntent);
                }
                smsManager.sendMultipartTextMessage(destinationAddress, scAddress,array,SendIntentList, deliveryIntentList);
            }
            else
                smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
            // Returns true on the success path and false on the exception path.
            return true;
        }catch(Exception ex){
        }
        return false;
    }
}
