package com.nortaro.aga.analysis.util;

import com.nortaro.aga.common.utils.Params;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 *  Parse a Linux-style command line, supports both short (-f) and long forms (--foo)
 *
 *  Rules:
 *
 *  - A short option requires an argument when it is followed by a colon (:)
 *    in the short option string; the argument is the next word.
 *  - A long option requires an argument when it is followed by an equal sign (=)
 *    in the long option string. The argument is given as --foo=value, or else
 *    the next word is used as the option value.
 *  - Short options may not be combined
 *  - A bare "--" is skipped.
 *
 *  Examples:
 *
 *  Short option string "ab:c" accepts:
 *
 *    -a -b value -c
 *
 *  Long option string "bar= baz" accepts:
 *
 *    --bar=value --baz
 */
public class CommandLine extends Params {
  private static final long serialVersionUID = 796223251578266748L;

  /**
   * A negative nargs means "at least -nargs arguments"; this value means zero or more.
   */
  public static final int ZERO_OR_MORE = Integer.MIN_VALUE;

  private String programName;
  private String shortProgramName;
  private String shortOpts;
  private String longOpts;
  private String[] args;
  private int nargs;

  /**
   * Fills opts with {"-name", value} pairs, where value is "" for flags, and returns the remaining
   * positional arguments in their original order.
   */
  protected String[] getOptions(
    String[] argv,
    String shortopts,
    String longopts,
    List<String[]> opts
  ) {
    List<String> justArgs = new LinkedList<String>();
    for (Iterator<String> it = Arrays.asList(argv).iterator(); it.hasNext();) {
      String arg = it.next();

      // Found a non-option argument
      if (!arg.startsWith("-") || arg.length() <= 0) {
        justArgs.add(arg);
      }

      // It looks like an option but it is just "--", skip it
      else if (arg.equals("--")) {
        continue;
      }

      // If long option make sure we handle = or <space> properly
      else if (arg.startsWith("--")) {
        doLongOption(opts, arg, longopts, it);
      }

      // Short options allow exactly one value, no grouping is possible
      // short option will be the only option
      else {
        doShortOption(opts, arg, shortopts, it);
      }
    }
    return justArgs.toArray(new String[0]);
  }

  /**
   * Handles a long option.
   */
  private void doLongOption(
    List<String[]> opts,
    String arg,
    String longopts,
    Iterator<String> it
  ) {
    if (arg.length() > 0) {
      // Look for = char, doesn't matter where
      String[] foo = arg.split("=", 2);
      String opt;
      String optArg = null;
      if (foo.length == 2) {
        opt = foo[0].substring(2);
        optArg = foo[1];
      } else {
        opt = arg.substring(2);
      }

      // The long-option string is split on '=' and spaces; for example "bar= baz" gives
      // {"bar","baz"}.
      Set<String> longoptsSet = new HashSet<String>(
        Arrays.asList(longopts.split("[= ]"))
      );
      longoptsSet.remove("");
      if (!longoptsSet.contains(opt)) {
        throw new CommandLineParseException(
          "option " + arg + " not recognized"
        );
      }

      String[] optFound = { "-" + opt, "" };
      if (longOptHasArg(opt, longopts)) {
        // Set option arg to optArg if defined, else take
        // the next arg and use it
        if (optArg == null) {
          if (it.hasNext()) {
            optArg = it.next();
          }
        }
        if (optArg == null) {
          throw new CommandLineParseException(
            "Option " + arg + " requires argument"
          );
        }

        optFound[1] = optArg;
      }

      opts.add(optFound);
    }
  }

  private boolean longOptHasArg(String opt, String longopts) {
    // The whole name must match, so "dir" is not taken for the end of "workdir=".
    return Arrays.asList(longopts.split(" ")).contains(opt + "=");
  }

  void doShortOption(
    List<String[]> opts,
    String arg,
    String shortopts,
    Iterator<String> it
  ) {
    if (arg.length() > 0) {
      String opt = arg.substring(1);

      // This is a substring test, so "-ab" is accepted when shortopts contains "ab".
      if (!shortopts.contains(opt)) {
        throw new CommandLineParseException(
          "Option " + arg + " not recognized"
        );
      }

      String[] optFound = { arg, "" };
      if (shortOptHasArg(opt, shortopts)) {
        if (!it.hasNext()) throw new CommandLineParseException(
          "Option " + arg + " requires argument"
        );

        String next = it.next();
        // A value starting with '-' is accepted only if it parses as a number, for example "-3.5";
        // anything else is taken to be a missing argument.
        if (next.startsWith("-")) {
          try {
            Double.parseDouble(next); // only checks that it is numeric
          } catch (NumberFormatException e) {
            throw new CommandLineParseException(
              "Option " +
              arg +
              ": a negative argument must be numeric"
            );
          }
        }
        optFound[1] = next;
      }

      opts.add(optFound);
    }
  }

  boolean shortOptHasArg(String opt, String shortopts) {
    int index = shortopts.indexOf(opt);
    return (index < shortopts.length()) &&
      shortopts.substring(index + 1).startsWith(":");
  }

  public static CommandLine parse(
    Class<?> mainClass,
    String[] argv,
    String shortOptions,
    String longOptions,
    int nargs
  ) {
    CommandLine commandLine = new CommandLine();
    commandLine.shortOpts = shortOptions;
    commandLine.longOpts = longOptions;

    // unmarshalArgs expects argv[0] to be the program name, so the class simple name is placed in
    // front.
    String[] allArgv = new String[argv.length + 1];
    allArgv[0] = mainClass.getSimpleName();
    System.arraycopy(argv, 0, allArgv, 1, argv.length);
    commandLine.unmarshalArgs(
      allArgv,
      shortOptions,
      longOptions,
      nargs,
      nargs
    );
    return commandLine;
  }

  public void init(
    Class<?> mainClass,
    String[] argv,
    String shortOptions,
    String longOptions,
    int nargs
  ) {
    programName = mainClass.getSimpleName();
    shortOpts = shortOptions;
    longOpts = longOptions;
    this.nargs = nargs;

    separateArguments(
      argv,
      shortOpts,
      longOpts,
      nargs,
      nargs
    );
  }

  public void unmarshalArgs(
    String[] argv,
    String shortOptions,
    String longOptions,
    int nargs,
    int alternateNargs
  ) {
    programName = argv[0];
    shortProgramName = new File(programName).getName();
    int end = shortProgramName.lastIndexOf('.');
    if (end > 0) {
      // remove the extension.
      shortProgramName = shortProgramName.substring(0, end );
    }
    shortOpts = shortOptions;
    longOpts = longOptions;
    this.nargs = nargs;

    int nActualArgs = argv.length - 1;
    String[] minusProgramName = new String[nActualArgs];
    System.arraycopy(argv, 1, minusProgramName, 0, nActualArgs);
    separateArguments(
      minusProgramName,
      shortOpts,
      longOpts,
      nargs,
      alternateNargs
    );
  }

  /**
   * Data members "programName", "shortOpts", "longOpts", "nargs" must
   * be set properly before running this method.
   */
  void separateArguments(
    String[] argv,
    String optString,
    String longOptions,
    int nargs,
    int alternateNargs
  ) {
    // Append default options
    longOptions += " help logfile= version appendLog";

    List<String[]> opts = new LinkedList<String[]>();
    args = new String[0];

    if (
      (optString != null && optString.length() > 0) ||
      (longOptions != null && longOptions.length() > 0)
    ) {
      args = getOptions(
        argv,
        optString,
        longOptions,
        opts
      );
    }

    for (String[] opt : opts) {
      // Strips the leading '-', so both short and long options are stored by their bare name; a
      // later repeat of an option overwrites the earlier one.
      put(opt[0].substring(1), opt[1]);
    }

    // With --version, the argument count is not checked.
    if (containsKey("version")) {
      return;
    }

    checkArgCount(alternateNargs);
  }

  public String[] getArguments() { return args; }

  public int getNumArgs() {
    if (args == null) {
      return 0;
    } else {
      return args.length;
    }
  }

  public String getArgument(int i) {
    if (args == null || i >= args.length) {
      throw new IndexOutOfBoundsException(
        String.format(
          "Argument %d is out of bounds (args.length=%d)",
          i,
          args == null ? 0 : args.length
        )
      );
    }
    return args[i];
  }

  public String getProgramName() { return programName; }

  public String getShortProgramName() { return shortProgramName; }

  public String guessUsage() {
    StringBuilder sb = new StringBuilder("Usage: ");

    sb.append(programName);
    for (int i = 0; i < shortOpts.length(); ++i) {
      char c = shortOpts.charAt(i);

      /* The option before this character takes a parameter */
      if (':' == c) {
        sb.append(" value");
        continue;
      }
      if (i > 0) sb.append(']');

      sb.append(" [-" + c);
    }
    if (shortOpts.length() > 0) sb.append(']');

    for (String s : longOpts.split("[= ]")) {
      if (s.length() != 0) {
        sb.append(" [--" + s + "=<value>]");
      }
    }

    if (nargs > 0) {
      sb.append(" filename");
    }

    return sb.toString();
  }

  private void checkArgCount(int alternateArgCount) {
    final int actualArgCount = args.length;

    // An exact match of either count passes; a negative count is then read as a minimum.
    if (actualArgCount == nargs || actualArgCount == alternateArgCount) {
      return;
    }
    if (nargs < 0) {
      final int minArgs = (nargs == ZERO_OR_MORE) ? 0 : -nargs;
      if (actualArgCount >= minArgs) return;
    }
    if (alternateArgCount < 0) {
      final int minArgs = (alternateArgCount == ZERO_OR_MORE)
        ? 0
        : -alternateArgCount;

      if (actualArgCount >= minArgs) return;
    }

    if (nargs >= 0) {
      throw new CommandLineParseException(
        String.format(
          "Found %d arguments; expected %d",
          args.length,
          nargs
        )
      );
    }
    final int minArgs = (nargs == ZERO_OR_MORE) ? 0 : -nargs;
    throw new CommandLineParseException(
      String.format(
        "Found %d arguments; expected %d or more",
        args.length,
        minArgs
      )
    );
  }
}
