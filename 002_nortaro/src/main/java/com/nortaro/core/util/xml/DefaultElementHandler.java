/*
 * Gives every ElementHandler callback an empty body so subclasses override only the events they
 * need. It also keeps a per-handler map of named child handlers; adding a name twice replaces the
 * earlier entry, and an unknown name returns null.
 */
package com.nortaro.core.util.xml;

import java.util.HashMap;

/**
 * A basic ElementHandler implementation.
 * 
 */

public class DefaultElementHandler implements ElementHandler {

  public void startElement(InterpreterContext c) throws ElementHandlerException {
  }

  public void setAttribute(InterpreterContext c, String name, String type, String value)
      throws ElementHandlerException {
  }

  public void setData(InterpreterContext c, String data) throws ElementHandlerException {
  }

  public void endElement(InterpreterContext c) throws ElementHandlerException {
  }

  public void addLocalElementHandler(String name, ElementHandler e) {
    this._localHandlers.put(name, e);
  }

  public ElementHandler getLocalElementHandler(String name) {
    return this._localHandlers.get(name);
  }

  private HashMap<String, ElementHandler> _localHandlers = new HashMap<String, ElementHandler>();
}
