/*
 * Holds one contact's id, which defaults to "0", its name and its phone numbers.
 */
package com.dorlatix.newAndroidzb;

import java.util.ArrayList;

public class ContactInfo {
    public String id = "0";
    public String name = "";
    public ArrayList<String> phones=new ArrayList<String>();
}
