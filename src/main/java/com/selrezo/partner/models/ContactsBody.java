/*
 * Carries a contact's name, phone and optional list of service types as a JSON body. The
 * @SerializedName keys fix the JSON names even if the fields are renamed, and @Keep asks the
 * Android build to retain the class through shrinking.
 */
package com.selrezo.partner.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class ContactsBody {

  @SerializedName("name")
  private String name;
  @SerializedName("phone")
  private String phone;
  @SerializedName("serviceTypes")
  private ArrayList<String> serviceTypes;

  public ContactsBody(String name, String phone, ArrayList<String> serviceTypes){
    this.name=name;
    this.phone=phone;
    this.serviceTypes=serviceTypes;
  }

  /**
   * Leaves serviceTypes null, which default Gson output omits.
   */
  public ContactsBody(String name, String phone){
    this.name=name;
    this.phone=phone;
  }

  public String getName() {
    return name;
  }

  public String getPhone() {
    return phone;
  }

  public ArrayList<String> getServiceTypes() {
    return serviceTypes;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setServiceTypes(ArrayList<String> serviceTypes) {
    this.serviceTypes = serviceTypes;
  }
}
