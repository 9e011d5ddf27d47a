/*
 * Reply type for the profile call. The inherited Response carries the shared fields, and data
 * holds the nested profile. getData returns null when the reply has no data object, so check it
 * before reading the nested getters.
 */
package com.selrezo.partner.models;

/**
 * The vendor profile reply. Gson fills the payload from the JSON key "data"; its keys are the
 * field names, the same ones the partner details use elsewhere (userName, userEmail, userPhone).
 */
public class ProfileResponse extends Response {

  private ProfileData data;

  public ProfileData getData() {
    return data;
  }

  /**
   * Has no setters or constructor arguments, so Gson fills these fields by reflection.
   */
  public static class ProfileData {
    private String userName;
    private String userEmail;
    private String userPhone;
    private String businessName;

    public String getUserName() {
      return userName;
    }

    public String getUserEmail() {
      return userEmail;
    }

    public String getUserPhone() {
      return userPhone;
    }

    public String getBusinessName() {
      return businessName;
    }
  }
}
