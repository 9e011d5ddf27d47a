/*
 * Holds a service name fixed at construction and a selected flag that a list toggles in place
 * through setSelected.
 */
package com.selrezo.partner.models;

/**
 * A service type offered for a referral, with its checked state.
 */
public class ServiceItem {

  private String serviceName;
  private boolean selected;

  public ServiceItem(String serviceName, boolean selected) {
    this.serviceName = serviceName;
    this.selected = selected;
  }

  public String getServiceName() {
    return serviceName;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
