/*
 * Carries three optional identifiers and prints them as a JSON-like object, leaving out each field
 * that is null.
 */
package com.cyleto.push_notification.bean;

public class TrackingReceivedEndUserBean {
  private String key;
  private String serviceId;
  private String pushNotificationServiceId;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getServiceId() {
    return serviceId;
  }

  public void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  public String getPushNotificationServiceId() {
    return pushNotificationServiceId;
  }

  public void setPushNotificationServiceId(String pushNotificationServiceId) {
    this.pushNotificationServiceId = pushNotificationServiceId;
  }

  /**
   * With all three fields set to k, s and p, the result is {"key":"k", "serviceId":"s",
   * "pushNotificationServiceId":"p" }. With none set, the result is {}.
   */
  @Override
  public String toString() {
    return "{"
        + (key != null ? "\"key\":\"" + key + "\", " : "")
        + (serviceId != null ? "\"serviceId\":\"" + serviceId + "\"" : "") +
        (pushNotificationServiceId != null ? ", \"pushNotificationServiceId\":\"" + pushNotificationServiceId + "\" " : "") +
        "}";
  }

}
