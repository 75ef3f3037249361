/*
 * Builds objects by reflection from definitions such as "Name(1, 2.5, text)", loading the class
 * through the given class loader. construct adds "()" when there is no ")". doConstruct then picks
 * the nullary constructor, a String[] constructor for "[...]" arguments, or a constructor matched
 * to int, double and String arguments that parseArg reads one at a time. The parse state is kept
 * in shared fields, which is why the entry points synchronize on the instance. Checked failures
 * are rethrown as IllegalArgumentException carrying the definition, and runtime exceptions pass
 * through unchanged.
 */
package com.nortaro.aga.common.model.plugins;

public class JavaConstructor implements IConstructor {

	public static final String TYPE = "java:";
	/**
	 * Passing null makes this instance fall back to the class loader that loaded JavaConstructor.
	 */
	public static JavaConstructor DEFAULT = new JavaConstructor(null);
	String origDef;
	String[] inArgs;
	Class[] types;
	Object[] args;

	public final ClassLoader classLoader;

	public JavaConstructor(ClassLoader pluginClassloader){
		classLoader = pluginClassloader != null ? pluginClassloader : getClass().getClassLoader();
	}

	@Override
	public synchronized Object construct(String javaDef) {
		// Saved before "()" is appended, so checkDef messages quote the definition as given.
		origDef = javaDef; // used in error messages
		if (javaDef.indexOf(')') < 0) {
			javaDef += "()"; // nullary constructor
		}
		try {
			return doConstruct(javaDef);
		} catch (RuntimeException rte) {
			throw rte;
		} catch (Exception e) {
			throw new IllegalArgumentException(javaDef, e);
		}
	}

	synchronized Object doConstruct(String javaDef) throws Exception {
		int rightParen = javaDef.lastIndexOf(")"), leftParen = javaDef.indexOf("(");
		checkDef(leftParen < rightParen, " must contain (...)");
		String className = javaDef.substring(0, leftParen).trim();
		Class clazz = Class.forName(className, true, classLoader);
		String argString = javaDef.substring(leftParen + 1, rightParen).trim();
		if (argString.length() == 0) {
			return clazz.newInstance();
		} else if (argString.startsWith("[")) {
			return doConstructCLArgs(argString, clazz);
		} else {
			// Commas always separate arguments. Example: "Name(3, 2.5, \"a\")" yields types int,
			// double and String, and getConstructor needs a public constructor with exactly those
			// parameter types, primitives included.
			inArgs = argString.split(",");
			types = new Class[inArgs.length];
			args = new Object[inArgs.length];
			for (int i = 0; i < inArgs.length; i++) {
				parseArg(i);
			}
			return clazz.getConstructor(types).newInstance(args);
		}
	}

  Object doConstructCLArgs(String argString, Class<?> clazz) throws Exception {
    // expecting command-line-style arguments; split the inside of the [...] and pass that
    argString = argString.substring(1, argString.length() - 1).trim();
    // Example: "[-a 1  -b]" becomes the String[] {"-a","1","-b"}, passed to a String[]
    // constructor. "[]" gives an empty array.
    inArgs = argString.isEmpty() ? new String[0] : argString.split("\\s+");
    types = new Class[1];
    types[0] = inArgs.getClass();
    return clazz.getConstructor(types).newInstance(new Object[]{inArgs});
  }

  protected synchronized void parseArg(int i) {
    String inArg = inArgs[i].trim();
    int len = inArg.length();
    checkDef(len > 0, " argument " + i + " is empty");
    char char0 = inArg.charAt(0);
    // A leading digit or '-' means a number: "-4" becomes an int and "1.0" a double, while "+4" or
    // "abc" stays a String.
    if (Character.isDigit(char0) || '-' == char0) {
      if (inArg.contains(".")) {
        args[i] = Double.parseDouble(inArg);
        types[i] = Double.TYPE;
      } else {
        args[i] = Integer.parseInt(inArg);
        types[i] = Integer.TYPE;
      }
    } else {
      types[i] = String.class;
      // Surrounding double quotes are stripped only when the argument starts with one, and the
      // closing quote is then required.
      if ('"' == char0) {
        checkDef('"' == inArg.charAt(len - 1), " mismatched quotes");
        args[i] = inArg.substring(1, len - 1);
      } else {
        args[i] = inArg;
      }
    }
  }

  protected void checkDef(boolean b, String details) {
    if (!b) {
      throw new IllegalArgumentException(origDef + details);
    }
  }

  @Override
  public String getType() {
    return TYPE;
  }
}
