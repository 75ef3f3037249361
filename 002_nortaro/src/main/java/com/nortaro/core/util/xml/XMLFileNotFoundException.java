/*
 * Raised by interpret(File) when the file cannot be opened, carrying the FileNotFoundException
 * message and cause.
 */
package com.nortaro.core.util.xml;

public class XMLFileNotFoundException extends InterpreterException {
  public XMLFileNotFoundException(String msg) {
    super(msg);
  }

  public XMLFileNotFoundException(String message, Throwable e) {
    super(message, e);
  }
}
