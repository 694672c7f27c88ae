// Stand-in for the PhoneNumber entity of the android-contacts library, which no registry serves:
// one phone number of a contact.
package com.quadevan.androidcontacts.contactgetter.entity;

import android.content.Context;

public class PhoneNumber {

    private String mainData;

    // The library takes the Context to label the number's type; the app only keeps the number.
    public PhoneNumber(Context context, String mainData) {
        this.mainData = mainData;
    }

    public String getMainData() {
        return mainData;
    }
}
