/*
 * Represents one phone contact with a display name, lists of numbers and emails, and a
 * last-contacted string. Two contacts are equal when both display names are non-null and match
 * ignoring case, so sets treat same-named contacts as duplicates.
 */
package com.selrezo.partner.models;

import java.util.ArrayList;
import java.util.List;

public class PhoneContacts {

  private String displayName;
  private List<ContactsPhoneNumber> numbers = new ArrayList<>();
  private List<ContactEmail> emails = new ArrayList<>();
  /**
   * Public and set outside the constructor; toString does not show it.
   */
  public String lastContacted;

  public PhoneContacts(String displayName, List<ContactsPhoneNumber> numbers,
    List<ContactEmail> emails) {
    this.displayName = displayName;
    this.numbers = numbers;
    this.emails = emails;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // isAssignableFrom also accepts subclasses, so a subclass instance can equal a PhoneContacts.
    if (!PhoneContacts.class.isAssignableFrom(obj.getClass())) {
      return false;
    }

    PhoneContacts person = (PhoneContacts) obj;
    // A null name on either side gives false, so a contact with no name is not equal even to
    // itself.
    return !(this.displayName == null || person.displayName == null) && displayName
      .equalsIgnoreCase(person.displayName);
  }

  /**
   * Agrees with equals: each character is folded as equalsIgnoreCase compares it, so names that
   * differ only by case hash alike.
   */
  @Override
  public int hashCode() {
    int hash = 0;
    // A null name leaves the hash at 0. For example, "ab" gives 31*97+98 = 3105.
    for (int i = 0; displayName != null && i < displayName.length(); i++) {
      hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(displayName.charAt(i)));
    }
    return hash;
  }

  public String getDisplayName() {
    return displayName;
  }

  public List<ContactEmail> getEmails() {
    return emails;
  }

  public String getLastContacted() {
    return lastContacted;
  }

  public List<ContactsPhoneNumber> getNumbers() {
    return numbers;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setEmails(List<ContactEmail> emails) {
    this.emails = emails;
  }

  public void setLastContacted(String lastContacted) {
    this.lastContacted = lastContacted;
  }

  public void setNumbers(List<ContactsPhoneNumber> numbers) {
    this.numbers = numbers;
  }

  @Override
  public String toString() {
    return "Contact{" +
      "displayName='" + displayName + '\'' +
      ", numbers=" + numbers +
      ", emails=" + emails +
      '}';
  }

  public PhoneContacts() {
  }
}
