package com.selrezo.partner.models;

/**
 * An email address of a PhoneContacts entry.
 */
public class ContactEmail {
}
