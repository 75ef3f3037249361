/*
 * Checked exception that XMLInterpreter.interpret raises for parse, I/O and handler failures, with
 * a message and optional cause.
 */
package com.nortaro.core.util.xml;

public class InterpreterException extends Exception {

  public InterpreterException(String message) {
    super(message);
  }

  public InterpreterException(String message, Throwable e) {
    super(message, e);
  }

}
