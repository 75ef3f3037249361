/*
 * Unchecked exception whose message explains why a command line was rejected.
 */
package com.nortaro.aga.analysis.util;

public class CommandLineParseException extends RuntimeException {
  private static final long serialVersionUID = -6346122899838737646L;
  public CommandLineParseException(String message) { super(message); }
}
