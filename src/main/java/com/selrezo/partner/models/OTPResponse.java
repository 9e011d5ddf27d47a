/*
 * Models an OTP reply: Response's message and status, plus an empty Data object and an OtherParams
 * holding a user id and two flags.
 */
package com.selrezo.partner.models;

public class OTPResponse extends Response {

  private Data data;
  private OtherParams otherParams;

  public Data getData() {
    return data;
  }

  public OtherParams getOtherParams() {
    return otherParams;
  }

  public void setData(
    Data data) {
    this.data = data;
  }

  public void setOtherParams(
    OtherParams otherParams) {
    this.otherParams = otherParams;
  }

  public class Data {
  }

  /**
   * Inside this file this member class shadows the top-level models.OtherParams of the same name.
   */
  public class OtherParams {

    /**
     * Booleans default to false, so a reply without these values reads as false.
     */
    private boolean isNewUser;
    private boolean isNoBrokerEmployee;
    private String userId;

    public String getUserId() {
      return userId;
    }

    public boolean isNewUser() {
      return isNewUser;
    }

    public boolean isNoBrokerEmployee() {
      return isNoBrokerEmployee;
    }

    public void setNewUser(boolean newUser) {
      isNewUser = newUser;
    }

    public void setNoBrokerEmployee(boolean noBrokerEmployee) {
      isNoBrokerEmployee = noBrokerEmployee;
    }

    public void setUserId(String userId) {
      this.userId = userId;
    }
  }
}
