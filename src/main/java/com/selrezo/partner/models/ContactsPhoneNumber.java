package com.selrezo.partner.models;

/**
 * A phone number of a PhoneContacts entry.
 */
public class ContactsPhoneNumber {
}
