/*
 * Plain holder for one contact row. name and phone are fixed at construction, and only selected
 * changes as the row is ticked or unticked.
 */
package com.selrezo.partner.models;

/**
 * A phone contact shown in the refer list, with its checked state.
 */
public class ContactDetails {

  private String name;
  private String phone;
  private boolean selected;

  public ContactDetails(String name, String phone, boolean selected) {
    this.name = name;
    this.phone = phone;
    this.selected = selected;
  }

  public String getName() {
    return name;
  }

  public String getPhone() {
    return phone;
  }

  public boolean getSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
