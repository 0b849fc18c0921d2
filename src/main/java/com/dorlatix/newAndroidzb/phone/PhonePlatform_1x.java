/*
 * SMS and contacts implementation built on the older android.provider.Contacts and
 * android.telephony.gsm.SmsManager classes. SystemPlatform chooses it when the SDK version is
 * below 5.
 */
package com.dorlatix.newAndroidzb.phone;

import android.app.PendingIntent;
import android.net.Uri;
import android.provider.Contacts;
import android.telephony.gsm.SmsManager;

import java.util.ArrayList;

public class PhonePlatform_1x implements SystemPlatform.PhonePlatform   {
    SmsManager smsManager = null;

    @Override
    public Uri GetPhoneContactContentUri() {
        return Contacts.People.CONTENT_URI;
    }

    @Override
    public boolean  SendSmsMessage(String destinationAddress, String scAddress,String text,
                                   PendingIntent sentIntent, PendingIntent deliveryIntent){
        try{
            // The default manager is fetched on the first send and reused afterwards.
            if(null==smsManager)smsManager =  SmsManager.getDefault();

            // A text longer than 70 characters is split with divideMessage, and each part goes out
            // as its own message carrying the same two intents.
            if(text.length()>70)
                {
                    ArrayList<String> array = smsManager.divideMessage(text);

                    for(int i =0;i < array.size();i++)
                    {
                        smsManager.sendTextMessage(destinationAddress, scAddress, array.get(i).toString(), sentIntent, deliveryIntent);
                    }

                }
            else
                smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
            // true only means every send call returned; any exception, including one from a null
            // text, prints its trace and yields false.
            return true;
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
    }
}
