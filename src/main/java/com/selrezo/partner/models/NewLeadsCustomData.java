/*
 * Mutable bean for one card. Every field stays null or false until a parser sets it, and nothing
 * here checks values or ties fields together. Coordinates are stored as strings, so any code that
 * maps them must parse them and handle blanks itself.
 */
package com.selrezo.partner.models;

import app.partner.util.AppUtils;

/**
 * One lead or job card, filled by AppUtils.parseLeadsData. A null entry in a list stands for the
 * loading row.
 */
public class NewLeadsCustomData {

  private String id;
  private String name;
  /**
   * The lead's source JSON, kept as text alongside the parsed fields.
   */
  private String jsonDataStr;
  private String subState;
  private String imageName;
  private String date;
  private String time;
  private String address;
  /**
   * Stored as a string and never parsed or checked here, so an empty or non-numeric value passes
   * through unchanged.
   */
  private String latitude;
  private String longitude;
  private String leadType;
  private boolean reserviceJob;
  private boolean inspectionRequired;
  private boolean showLocationButton;
  /**
   * Null until setServiceType is called.
   */
  private AppUtils.ServiceType serviceType;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getJsonDataStr() {
    return jsonDataStr;
  }

  public void setJsonDataStr(String jsonDataStr) {
    this.jsonDataStr = jsonDataStr;
  }

  public String getSubState() {
    return subState;
  }

  public void setSubState(String subState) {
    this.subState = subState;
  }

  public String getImageName() {
    return imageName;
  }

  public void setImageName(String imageName) {
    this.imageName = imageName;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  public String getLeadType() {
    return leadType;
  }

  public void setLeadType(String leadType) {
    this.leadType = leadType;
  }

  public boolean isReserviceJob() {
    return reserviceJob;
  }

  public void setReserviceJob(boolean reserviceJob) {
    this.reserviceJob = reserviceJob;
  }

  public boolean isInspectionRequired() {
    return inspectionRequired;
  }

  public void setInspectionRequired(boolean inspectionRequired) {
    this.inspectionRequired = inspectionRequired;
  }

  /**
   * Named without the usual is or get prefix, so bean-style introspection that looks for
   * isShowLocationButton will not find it.
   */
  public boolean showLocationButton() {
    return showLocationButton;
  }

  public void setShowLocationButton(boolean showLocationButton) {
    this.showLocationButton = showLocationButton;
  }

  public AppUtils.ServiceType getServiceType() {
    return serviceType;
  }

  public void setServiceType(AppUtils.ServiceType serviceType) {
    this.serviceType = serviceType;
  }
}
