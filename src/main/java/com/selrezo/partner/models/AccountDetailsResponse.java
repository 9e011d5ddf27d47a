/*
 * Holds an account-details reply: the message and status fields inherited from Response, plus one
 * nested AccountDetailsData object with fifteen text fields. Neither class validates, parses or
 * converts anything. A caller reads getAccountDetailsData and then the individual getters.
 */
package com.selrezo.partner.models;

public class AccountDetailsResponse extends Response {

  /**
   * Stays null until setAccountDetailsData is called, so callers of the getter must allow for
   * null.
   */
  private AccountDetailsData data;

  /**
   * Returns the stored reference itself, so changes made through it show up in this response.
   */
  public AccountDetailsData getAccountDetailsData() {
    return data;
  }

  public void setAccountDetailsData(
    AccountDetailsData data) {
    this.data = data;
  }

  /**
   * A non-static inner class, so each instance is tied to an enclosing AccountDetailsResponse;
   * code outside creates one as response.new AccountDetailsData().
   */
  public class AccountDetailsData {
    private String accountNo;
    /**
     * Kept as a String rather than a boolean, and nothing here converts it, so callers decide how
     * to read the text.
     */
    private String active;
    private String address;
    private String companyType;
    private String contactName;
    /**
     * Raw text, with no date parsing or format check.
     */
    private String creationDate;
    private String description;
    private String email;
    private String gstNo;
    /**
     * Also text, so any numeric comparison needs conversion by the caller.
     */
    private String id;
    private String ifscCode;
    private String name;
    private String panNo;
    private String phone;
    private String referenceNumber;

    public String getAccountNo() {
      return accountNo;
    }

    public String getActive() {
      return active;
    }

    public String getAddress() {
      return address;
    }

    public String getCompanyType() {
      return companyType;
    }

    public String getContactName() {
      return contactName;
    }

    public String getCreationDate() {
      return creationDate;
    }

    public String getDescription() {
      return description;
    }

    public String getEmail() {
      return email;
    }

    public String getGstNo() {
      return gstNo;
    }

    public String getId() {
      return id;
    }

    public String getIfscCode() {
      return ifscCode;
    }

    public String getName() {
      return name;
    }

    public String getPanNo() {
      return panNo;
    }

    public String getPhone() {
      return phone;
    }

    public String getReferenceNumber() {
      return referenceNumber;
    }

    public void setAccountNo(String accountNo) {
      this.accountNo = accountNo;
    }

    public void setActive(String active) {
      this.active = active;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public void setCompanyType(String companyType) {
      this.companyType = companyType;
    }

    public void setContactName(String contactName) {
      this.contactName = contactName;
    }

    public void setCreationDate(String creationDate) {
      this.creationDate = creationDate;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setEmail(String email) {
      this.email = email;
    }

    public void setGstNo(String gstNo) {
      this.gstNo = gstNo;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setIfscCode(String ifscCode) {
      this.ifscCode = ifscCode;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setPanNo(String panNo) {
      this.panNo = panNo;
    }

    public void setPhone(String phone) {
      this.phone = phone;
    }

    public void setReferenceNumber(String referenceNumber) {
      this.referenceNumber = referenceNumber;
    }
  }
}
