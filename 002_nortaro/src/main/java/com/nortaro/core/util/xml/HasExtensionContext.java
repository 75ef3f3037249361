/*
 * Implemented by target objects that can supply an interpreter context for elements that an
 * ExtensibleContext does not know.
 */
package com.nortaro.core.util.xml;

public interface HasExtensionContext { 
  public InterpreterContext getExtensionContext(ExtensibleContext parent);
}
