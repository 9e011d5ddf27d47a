/*
 * Base reply that other models extend to get a message, a status, a status code and an optional
 * list of NewLeadsCustomData.
 */
package com.selrezo.partner.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response {

  /**
   * Gson reads either message or msg into this field and writes it back as message; status
   * likewise also accepts sts.
   */
  @SerializedName(value = "message", alternate = "msg")
  private String message;
  @SerializedName(value = "status", alternate = "sts")
  private int status;
  /**
   * Has no annotation, so it maps only to a key with the field's own name and stays 0 when that
   * key is absent.
   */
  private int statusCode;
  private List<NewLeadsCustomData> leadsCustomDataList;

  public List<NewLeadsCustomData> getLeadsCustomDataList() {
    return leadsCustomDataList;
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setLeadsCustomDataList(
    List<NewLeadsCustomData> leadsCustomDataList) {
    this.leadsCustomDataList = leadsCustomDataList;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }
}
