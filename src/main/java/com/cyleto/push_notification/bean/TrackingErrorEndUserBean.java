/*
 * Holds a service id and renders it as a JSON object, as {"serviceId":"1" } for id 1 and {} for a
 * null id.
 */
package com.cyleto.push_notification.bean;

public class TrackingErrorEndUserBean {
  private String serviceId;

  public TrackingErrorEndUserBean(String serviceId) {
    this.serviceId = serviceId;
  }

  @Override
  public String toString() {
    return "{"
        + (serviceId != null ? "\"serviceId\":\"" + serviceId + "\" " : "") +
        "}";
  }
}
