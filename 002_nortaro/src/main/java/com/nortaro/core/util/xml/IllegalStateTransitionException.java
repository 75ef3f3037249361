/*
 * A handler exception that the start and end element hooks of contexts and InterpreterState
 * declare.
 */
package com.nortaro.core.util.xml;

public class IllegalStateTransitionException extends ElementHandlerException {

  public IllegalStateTransitionException(String message) {
    super(message);
  }
}
