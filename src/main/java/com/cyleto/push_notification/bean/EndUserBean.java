/*
 * Holds one device and user record: ids, app and OS versions, screen size, language, phone model
 * and brand, and SIM and network operator details. It has plain getters and setters, and
 * toString() renders the record as a JSON-like object. Null strings are left out of that output.
 * Int fields are never left out.
 */
package com.cyleto.push_notification.bean;

public class EndUserBean {
  private String id;
  private String key;

  private String appVersion;
  private String osVersion;
  /**
   * Screen size fields are never left out of toString. They print 0 when never set, and unlike the
   * operator codes their values are written in quotes.
   */
  private int resolutionX;
  private int resolutionY;

  private String serviceId;
  private String languageCode;
  private String mobilePhoneModel;
  private String mobilePhoneBrand;

  /**
   * toString writes this as a bare number, not quoted, and prints 0 when it was never set.
   */
  private int simOperatorCode;
  private String simOperatorName;
  private String simOperatorCountryIso;

  /**
   * This field is always present in toString output. The two fields after it put their comma
   * before themselves, so the object never ends in a comma.
   */
  private int networkOperatorCode;
  private String networkOperatorName;
  private String networkOperatorCountryIso;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }

  public int getResolutionX() {
    return resolutionX;
  }

  public void setResolutionX(int resolutionX) {
    this.resolutionX = resolutionX;
  }

  public int getResolutionY() {
    return resolutionY;
  }

  public void setResolutionY(int resolutionY) {
    this.resolutionY = resolutionY;
  }

  public String getServiceId() {
    return serviceId;
  }

  public void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  public String getMobilePhoneModel() {
    return mobilePhoneModel;
  }

  public void setMobilePhoneModel(String mobilePhoneModel) {
    this.mobilePhoneModel = mobilePhoneModel;
  }

  public String getMobilePhoneBrand() {
    return mobilePhoneBrand;
  }

  public void setMobilePhoneBrand(String mobilePhoneBrand) {
    this.mobilePhoneBrand = mobilePhoneBrand;
  }

  public int getSimOperatorCode() {
    return simOperatorCode;
  }

  public void setSimOperatorCode(int simOperatorCode) {
    this.simOperatorCode = simOperatorCode;
  }

  public String getSimOperatorName() {
    return simOperatorName;
  }

  public void setSimOperatorName(String simOperatorName) {
    this.simOperatorName = simOperatorName;
  }

  public String getSimOperatorCountryIso() {
    return simOperatorCountryIso;
  }

  public void setSimOperatorCountryIso(String simOperatorCountryIso) {
    this.simOperatorCountryIso = simOperatorCountryIso;
  }

  public int getNetworkOperatorCode() {
    return networkOperatorCode;
  }

  public void setNetworkOperatorCode(int networkOperatorCode) {
    this.networkOperatorCode = networkOperatorCode;
  }

  public String getNetworkOperatorName() {
    return networkOperatorName;
  }

  public void setNetworkOperatorName(String networkOperatorName) {
    this.networkOperatorName = networkOperatorName;
  }

  public String getNetworkOperatorCountryIso() {
    return networkOperatorCountryIso;
  }

  public void setNetworkOperatorCountryIso(String networkOperatorCountryIso) {
    this.networkOperatorCountryIso = networkOperatorCountryIso;
  }

  /**
   * Each nullable string adds a key and value followed by a comma only when non-null, while the
   * int fields are added unconditionally. For example, with only id set to "a", the result is
   * {"id":"a", "resolutionX":"0", "resolutionY":"0", "simOperatorCode":0,
   * "networkOperatorCode":0}. Setting networkOperatorName to "n" then appends ,
   * "networkOperatorName":"n" before the closing brace.
   */
  @Override
  public String toString() {
    return "{"
        + (id != null ? "\"id\":\"" + id + "\", " : "")
        + (key != null ? "\"key\":\"" + key + "\", " : "")
        + (appVersion != null ? "\"appVersion\":\"" + appVersion + "\", " : "")
        + (osVersion != null ? "\"osVersion\":\"" + osVersion + "\", " : "") +
        "\"resolutionX\":\"" + resolutionX + "\", " +
        "\"resolutionY\":\"" + resolutionY + "\", " +
        (serviceId != null ? "\"serviceId\":\"" + serviceId + "\", " : "") +
        (languageCode != null ? "\"languageCode\":\"" + languageCode + "\", " : "") +
        (mobilePhoneModel != null ? "\"mobilePhoneModel\":\"" + mobilePhoneModel + "\", " : "") +
        (mobilePhoneBrand != null ? "\"mobilePhoneBrand\":\"" + mobilePhoneBrand + "\", " : "") +
        "\"simOperatorCode\":" + simOperatorCode + ", " +
        (simOperatorName != null ? "\"simOperatorName\":\"" + simOperatorName + "\", " : "") +
        (simOperatorCountryIso != null ? "\"simOperatorCountryIso\":\"" + simOperatorCountryIso + "\", " : "") +
        "\"networkOperatorCode\":" + networkOperatorCode +
        (networkOperatorName != null ? ", \"networkOperatorName\":\"" + networkOperatorName + "\"" : "") +
        (networkOperatorCountryIso != null ? ", \"networkOperatorCountryIso\":\"" + networkOperatorCountryIso + "\" " : "") +
        "}";
  }
}
