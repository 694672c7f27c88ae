// Stand-in for the ContactData entity of the android-contacts library, which no registry serves:
// a contact's name and phone numbers.
package com.quadevan.androidcontacts.contactgetter.entity;

import java.util.ArrayList;
import java.util.List;

public class ContactData {

    private String compositeName;
    private List<PhoneNumber> phoneList = new ArrayList<>();

    public String getCompositeName() {
        return compositeName;
    }

    public void setCompositeName(String compositeName) {
        this.compositeName = compositeName;
    }

    public List<PhoneNumber> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(List<PhoneNumber> phoneList) {
        this.phoneList = phoneList;
    }
}
