/*
 * Declares a single lookup that maps a parameter key to its string value.
 */
package com.nortaro.aga.common.lang;

public interface IParam {
    String getParamValue(String key);
}
