/*
 * Serializable string-to-string map holder; getData returns the live map, so callers fill it in
 * place.
 */
package com.cyleto.push_notification.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class KeyValueBean implements Serializable {
  private static final long serialVersionUID = 1L;

  private Map<String, String> data = new HashMap<String, String>();

  public Map<String, String> getData() {
    return data;
  }
}
