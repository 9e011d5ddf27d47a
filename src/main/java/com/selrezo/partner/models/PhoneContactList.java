/*
 * Wraps a list of PhoneContacts. The list starts empty, but the constructor and the setter replace
 * it with the given reference, which may be null.
 */
package com.selrezo.partner.models;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactList {

  private List<PhoneContacts> contactList = new ArrayList<>();

  public PhoneContactList(
    List<PhoneContacts> contactList) {
    this.contactList = contactList;
  }

  public List<PhoneContacts> getContactList() {
    return contactList;
  }

  public void setContactList(
    List<PhoneContacts> contactList) {
    this.contactList = contactList;
  }

  public PhoneContactList() {
  }
}
