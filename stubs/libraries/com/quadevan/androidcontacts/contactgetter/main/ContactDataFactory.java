// Stand-in for the ContactDataFactory of the android-contacts library, which no registry serves.
package com.quadevan.androidcontacts.contactgetter.main;

import com.quadevan.androidcontacts.contactgetter.entity.ContactData;

public class ContactDataFactory {

    public static ContactData createEmpty() {
        return new ContactData();
    }
}
