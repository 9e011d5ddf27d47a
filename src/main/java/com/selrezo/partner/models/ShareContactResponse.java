/*
 * Holds a reply in public msg and sts fields; it does not extend Response.
 */
package com.selrezo.partner.models;

public class ShareContactResponse {

  public String msg;
  public int sts;


  public String getMsg() {
    return msg;
  }

  public int getSts() {
    return sts;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setSts(int sts) {
    this.sts = sts;
  }
}
