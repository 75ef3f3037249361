/*
 * Base for interpreter states; the default transitions return this, so an element leaves the state
 * unchanged.
 */
package com.nortaro.core.util.xml;

public abstract class InterpreterState {

  public InterpreterState startElement(ElementHandler handler) throws IllegalStateTransitionException {
    return this;
  }

  public InterpreterState endElement(ElementHandler handler) throws IllegalStateTransitionException {
    return this;
  }

}
