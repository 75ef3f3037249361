/*
 * Factory that builds an object from a definition string and reports the type tag it handles.
 */
package com.nortaro.aga.common.model.plugins;

public interface IConstructor {

    Object construct(String s);

    String getType();
}
