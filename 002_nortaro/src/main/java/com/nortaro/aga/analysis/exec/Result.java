package com.nortaro.aga.analysis.exec;

public class Result {

  private boolean needToExit = false;
  private String command;
  private int exitCode = 0;
  private String errorMessage = "";
  private String[] output;
  private Throwable rootCause;

  public Result(String cmd) {
    this.command = cmd;
  }

  public void setExitCode(int code) {
    this.exitCode = code;
  }

  public void setNeedToExit(boolean b) {
    this.needToExit = b;
  }

  public void setOutput(String[] strings) {
    this.output = strings;
  }

  public void setErrorMessage(String commandError) {
    // Null and empty messages are both stored as "".
    this.errorMessage = commandError != null && commandError.length() != 0 ? commandError : "";
  }

  public String[] getOutput() {
    return output != null ? output : new String[0];
  }

  /**
   * @return the exit code of the command
   */
  public int getExitCode() {
    return exitCode;
  }

  public String getErrorMessage() {
    // For a failed command the stored message is wrapped in the returned text, not rewritten.
    if (this.exitCode != 0) {
      StringBuilder b = new StringBuilder("Program ");
      // Only the text before the first space is used as the program name, e.g. "Program 'grep'
      // failed with exit code 2".
      String[] runstring = this.command.split(" ");
      if (runstring.length > 0) {
        b.append('\'').append(runstring[0]).append('\'');
      }
      b.append(" failed with exit code ").append(this.exitCode);
      b.append(" and error message: '");
      if (this.errorMessage != null && this.errorMessage.length() != 0) {
        b.append(this.errorMessage).append("'.");
      } else {
        b.append("No message.");
      }
      return b.toString();
    }
    return errorMessage;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public String getCommand() {
    return command;
  }

  public boolean isNeedToExit() {
    return needToExit;
  }

  /**
   * <p>Walks up the chain of causes of the exception and stores the root cause,
   * which getRootCause() then returns.
   * @param e the exception whose root cause is to be set and memoized.
   */
  public void setRootCause(Throwable e) {
    this.rootCause = e;
    Throwable x;
    // Stops at a cause that points to itself, to avoid an endless loop. Longer cycles between
    // causes are not detected.
    while ((x = this.rootCause.getCause()) != null && x != this.rootCause) {
      this.rootCause = x;
    }
  }

  public Throwable getRootCause() {
    return this.rootCause;
  }

}
