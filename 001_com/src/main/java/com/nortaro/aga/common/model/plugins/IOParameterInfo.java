/*
 * Key and value pair that XStream reads and writes as an "io-parameter" element with key and value
 * as attributes. The constructor and both setters trim their input, so stored text never has
 * surrounding whitespace, and they need non-null arguments.
 */
package com.nortaro.aga.common.model.plugins;

import com.thoughtworks.xstream.XStream;

public class IOParameterInfo {
  private String key;
  private String value;

  IOParameterInfo(String key, String value) {
    this.key = key.trim();
    this.value = value.trim();
  }
  
  public IOParameterInfo(){}

  /**
   * Registers the alias and both attributes on the given XStream and returns the same instance for
   * chaining.
   */
  public static XStream customizeXStream(XStream xstream) {
    xstream.alias("io-parameter",
            IOParameterInfo.class);
    xstream.useAttributeFor(IOParameterInfo.class,
            "key");
    xstream.useAttributeFor(IOParameterInfo.class,
            "value");
    return xstream;
  }

  public String getValue() {
    return value == null ? null : value.trim();
  }

  public void setValue(String newValue) {
    value = newValue.trim();
  }

  public void setKey(String newKey) {
    key = newKey.trim();
  }

  public String getKey() {
    return key.trim();
  }
} // class
