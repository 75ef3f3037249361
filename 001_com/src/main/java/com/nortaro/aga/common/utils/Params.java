/*
 * Holds string parameters in a HashMap and fills it from properties or XML streams, ini-style
 * files with import lines, or command-line arguments. Values may contain ${name} or
 * ${name:default} references to other keys, which are resolved in place. Lookups take several keys
 * and use the first one with a non-null value; typed getters parse that value and either fall back
 * to a default or throw when it is missing. The constructors taking a Map or Properties expand
 * references at once, while loadIniFile and addCommandLine do not, so expandVariables or
 * getUnresolvedVariables must be called after them. Static methods work on any Map<String,
 * String>, and most instance methods pass this to them.
 */
package com.nortaro.aga.common.utils;

import com.nortaro.aga.analysis.io.Store;
import com.nortaro.aga.common.lang.IParam;
import com.nortaro.aga.common.model.plugins.IParams;
import com.nortaro.aga.common.model.plugins.ModuleException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * This is similar to a Properties class.  It can load
 * tab, equals or xml format files.
 */
public class Params extends HashMap<String, String> implements IParams, IParam {

    // The directory that held the file whose parameters are saved in this instance. Can be null.
    public static final String PARAMS_DIR = "PARAMS.DIR";

    /**
     * Result of a multi-key lookup: the key that matched and its value. Both stay null when no key
     * had a value, which isEmpty reports.
     */
    public static class Tuple {
        private String key;
        private String value;

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getKey() {
            return this.key;
        }

        public String getValue() {
            return this.value;
        }

        public boolean isEmpty() {
            return value == null;
        }
    }

    public Params() {
        super();
    }

    /**
     * Copies the map, then resolves every reference in place; an undefined reference with no
     * default throws IllegalArgumentException.
     */
    public Params(Map<String, String> ini) {
        super(ini);
        expandVariables(this);
    }

    /**
     * Sizes the map from the Properties count before copying. Overwriting makes no difference here
     * because the map starts empty.
     */
    public Params(Properties properties) {
        super(properties.size());

        addProperties(this, properties, true);
        expandVariables(this);
    }

    public void expandVariables() {
        expandVariables(this);
    }

    /**
     * The loaded map gets PARAMS.DIR set to the file's absolute parent directory before expansion,
     * so values can refer to ${PARAMS.DIR}.
     */
    public static Params load(String filename, boolean isXML) throws IOException {
        Map<String, String> map = new HashMap();
        load(map, filename, isXML);
        return new Params(map);
    }

    public String[] addCommandLine(String[] args, int startAtArg, String shortOptionsRequiringArguments) {
        return addCommandLine(this, args, startAtArg, shortOptionsRequiringArguments);
    }

    public String[] addCommandLine(String[] args, String shortOptionsRequiringArguments) {
        return addCommandLine(this, args, 0, shortOptionsRequiringArguments);
    }

    public void addProperties(Properties p, boolean overWrite) {
        addProperties(this, p, overWrite);
    }

    @Override
    public double getDouble(String... keys) {
        // A missing value throws IllegalArgumentException from getString, but a non-numeric one
        // throws the plain NumberFormatException, unlike getInt.
        return Double.parseDouble(getString(keys));
    }

    @Override
    public int getInt(String... keys) {
        String num = getString(keys);
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            throw new ModuleException(String.format("The value '%s' for one of the keys %s cannot be converted to a number.", num, Arrays.toString(keys)));
        }
    }

    @Override
    public int getInt(int defaultValue, String... keys) {
        // getTuple gives null when no key has a value, which yields the default. A non-numeric
        // value throws the raw NumberFormatException without the formatted message that
        // getValue(int, ...) builds.
        String value = getTuple(keys);
        return (value == null ? defaultValue : Integer.parseInt(value));
    }

    @Override
    public String getString(String... keys) {
        // Keys are tried in order, so for keys ("a", "b") with only b set, b's value is returned.
        Tuple s = getTuple(this, keys);
        if (s.getValue() == null) {
            throw new IllegalArgumentException("A required value is missing for the key: " + Arrays.toString(keys));
        }
        return s.getValue();
    }

    /**
     * Returns only the value, which is null when no key matched; passing zero keys throws.
     */
    public String getTuple(String... keys) {
        return getTuple(this, keys).getValue();
    }

    @Override
    public boolean getValue(boolean defaultValue, String... keys) {
        return getValue(this, defaultValue, keys);
    }

    @Override
    public double getValue(double defaultValue, String... keys) {
        return getValue(this, defaultValue, keys);
    }

    @Override
    public int getValue(int defaultValue, String... keys) {
        return getValue(this, defaultValue, keys);
    }

    @Override
    public long getValue(long defaultValue, String... keys) {
        return getValue(this, defaultValue, keys);
    }

    @Override
    public String getValue(String defaultValue, String... keys) {
        return getValue(this, defaultValue, keys);
    }

    @Override
    public String getParamValue(String name) {
        // Looks up a single key directly, with no fallback keys and no exception when it is
        // absent.
        return get(name);
    }

    @Override
    public String[] getValues(String[] defaultValues, String key, String delimiter) {
        return getValues(this, defaultValues, key, delimiter);
    }

    @Override
    public String putValue(String key, Object o) {
        return putValue(this, key, o);
    }

    @Override
    public int[] getIntValues(int[] defaultValues, String key) {
        return getIntValues(this, defaultValues, key);
    }

    public List<String> listMissingKeys(String... keys) {
        return listMissingKeys(this, keys);
    }

    public List<String> listKeysNotIn(String... allowedKeys) {
        // Any key not listed counts, including PARAMS.DIR when a file load has added it.
        ArrayList<String> list = new ArrayList<String>();
        for (String key : keySet()) {
            if (!ArrayUtils.contains(allowedKeys, key)) list.add(key);
        }
        return list;
    }

    /**
     * "--name=value" stores name→value and "--name" stores name→"". "-abc" stores each letter →"".
     * A letter listed in shortOptions takes the next argument as its value and must stand alone.
     * "--" ends option parsing. The rest are returned as positional arguments. Example: {"-v",
     * "-o", "out", "--mode=fast", "in.txt"} with shortOptions "o" puts v→"", o→"out" and
     * mode→"fast", and returns {"in.txt"}. A null args array returns null.
     */
    public static String[] addCommandLine(final Map<String, String> map, final String[] args, int startAtArg, String shortOptionsRequiringArguments) {
        if (args == null) return null;

        final String shortOptions = shortOptionsRequiringArguments == null ? "" : shortOptionsRequiringArguments;

        // what to return to caller
        List<String> arguments = new ArrayList<String>();

        // startAtArg is advanced inside the loop as well, so an option's value argument is
        // consumed and not seen again as positional.
        for (; startAtArg < args.length; startAtArg++) {
            final String arg = args[startAtArg];
            if ("--".equals(arg)) {
                // Everything after "--" is positional, even when it starts with "-".
                while (++startAtArg < args.length) {
                    arguments.add(args[startAtArg]);
                }
                break;
            } else if (arg.startsWith("--")) {
                // Only the text between the first and second "=" is kept: "--k=a=b" stores "a".
                // "--k=" has no second part and stores "".
                String[] split = arg.split("=");
                String value = split.length > 1 ? split[1] : "";
                map.put(split[0].substring(2), value);
            } else if (arg.startsWith("-")) {
                // Each character after the dash is its own flag. A lone "-" has no characters, so
                // it adds nothing and is not returned.
                for (int index = 1; index < arg.length(); index++) {
                    String flag = arg.substring(index, index + 1);

                    if (shortOptions.contains(flag)) {
                        // the next argument is the value
                        if (arg.length() > 2) {
                            throw new IllegalArgumentException(flag + " requires arguments and cannot be grouped");
                        }
                        // A following argument that starts with "-" is rejected, so a short
                        // option's value can never begin with a dash.
                        if (++startAtArg >= args.length || args[startAtArg].startsWith("-")) {
                            throw new IllegalArgumentException(flag + " requires an argument");
                        }
                        map.put(flag, args[startAtArg]);
                    } else {
                        map.put(flag, "");
                    }
                }
            } else {
                arguments.add(arg);
            }
        }

        final String[] result = new String[arguments.size()];
        return arguments.toArray(result);
    }

    /**
     * Allows new properties to be added to a map. Very similar to putAll(Properties), but this version
     * allows control over which properties are overwritten.
     *
     * @param map        the map to add the properties to
     * @param p          the Properties to add to the map
     * @param overWrite  if true, then values will be overwritten. If false and there already exists a property the
     *                   value will not be overwritten
     */
    public static void addProperties(final Map<String, String> map, final Properties p, final boolean overWrite) {
        // A null Properties is ignored. Each key is cast to String, so a non-String key would
        // throw ClassCastException.
        if (p == null) return;
        for (Object next : p.keySet()) {
            String key = (String) next;
            if (overWrite || !map.containsKey(key)) {
                map.put(key, p.getProperty(key));
            }
        }
    }

    /**
     * With a null map a new one is created and returned. The stream is left open for the caller to
     * close.
     */
    public static Map<String, String> load(Map<String, String> map, InputStream is, boolean isXML) throws IOException {
        if (map == null) map = new HashMap<String, String>();
        Properties p = new Properties();
        if (isXML) p.loadFromXML(is);
        else p.load(is);

        addProperties(map, p, true);
        return map;
    }

    /**
     * PARAMS.DIR is put after loading, so it replaces any PARAMS.DIR read from the file itself.
     */
    public static Map<String, String> load(Map<String, String> map, String filename, boolean isXML) throws IOException {
        FileInputStream is = null;
        try {
            is = new FileInputStream(filename);
            Map<String, String> result = load(map, is, isXML);
            // associate the path of the params file with the PARAMS_DIR
            final String parentDir = new File(filename).getAbsoluteFile().getParent();
            result.put(PARAMS_DIR, parentDir);
            return result;
        } finally {
            // Runs even when loading throws, so the file handle is always released.
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * WARNING!  This will destroy comments in an existing file.  Use with caution.
     */
    public static void store(Map<String, String> map, File file, String comment, boolean isXML) throws IOException {
        // Properties is a Hashtable, so a null value in the map makes setProperty throw
        // NullPointerException. The written order follows Properties, not the map.
        Properties props = new Properties();
        for (Entry<String, String> next : map.entrySet()) {
            props.setProperty(next.getKey(), next.getValue());
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);

            if (isXML) {
                props.storeToXML(os, comment);
            } else {
                props.store(os, comment);
            }
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Same conversion as store, but the output goes to memory and is decoded with the platform
     * default charset.
     */
    public static String toString(Map<String, String> map, String comment, boolean isXML) {
        Properties props = new Properties();

        for (Entry<String, String> next : map.entrySet()) {
            props.setProperty(next.getKey(), next.getValue());
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (isXML) {
                props.storeToXML(baos, comment);
            } else {
                props.store(baos, comment);
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        return baos.toString();
    }

    /**
     * Keys are checked in order and the first non-null value wins; an empty string counts as
     * found. The Tuple returned is empty when every key is absent or null.
     */
    private static Tuple getTuple(Map<String, String> map, String... keys) {
        if (keys.length == 0) throw new IllegalArgumentException("0 length keys passed to getTuple");
        Tuple result = new Tuple();
        for (String key : keys) {
            final String value = map.get(key);
            if (value != null) {
                result.setKey(key);
                result.setValue(value);
                break;
            }
        }

        return result;
    }

    /**
     * Only "1" or "true" in any case gives true; any other present value, such as "yes", gives
     * false, not the default.
     */
    public static boolean getValue(Map<String, String> map, boolean defaultValue, String... keys) {
        Tuple s = getTuple(map, keys);
        if (s.isEmpty()) return defaultValue;
        else return "1".equals(s.getValue()) || Boolean.parseBoolean(s.getValue());
    }

    /**
     * The message names the key that matched, e.g. Invalid value "abc" specified for parameter
     * "rate". Type must be float.
     */
    public static double getValue(Map<String, String> map, double defaultValue, String... keys) throws NumberFormatException {
        Tuple s = getTuple(map, keys);
        double value = defaultValue;
        try {
            value = s.isEmpty() ? defaultValue : Double.parseDouble(s.getValue());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(format(s, "float"));
        }

        return value;
    }

    private static String format(Tuple s, String type) {
        return String.format("Invalid value \"%s\" specified for parameter \"%s\". Type must be %s", s.getValue(), s.getKey(), type);
    }

    /**
     * Same as the double version, with Integer.parseInt and "integer" in the message.
     */
    public static int getValue(Map<String, String> map, int defaultValue, String... keys) throws NumberFormatException {
        Tuple s = getTuple(map, keys);
        int value = defaultValue;
        try {
            value = s.isEmpty() ? defaultValue : Integer.parseInt(s.getValue());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(format(s, "integer"));
        }
        return value;
    }

    /**
     * Same pattern with Long.parseLong; the message says "long integer".
     */
    public static long getValue(Map<String, String> map, long defaultValue, String... keys) throws NumberFormatException {
        Tuple s = getTuple(map, keys);
        long value = defaultValue;
        try {
            value = s.isEmpty() ? defaultValue : Long.parseLong(s.getValue());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(format(s, "long integer"));
        }
        return value;
    }

    /**
     * Uses containsKey, so a key mapped to null counts as present, whereas getTuple treats it as
     * missing.
     */
    public static List<String> listMissingKeys(Map<String, String> map, String... keys) {
        List<String> missing = new ArrayList<String>();
        for (String key : keys) {
            if (!map.containsKey(key)) missing.add(key);
        }
        return missing;
    }

    public static String getValue(Map<String, String> map, String defaultValue, String... keys) {
        Tuple s = getTuple(map, keys);
        return s.isEmpty() ? defaultValue : s.getValue();
    }

    /**
     * The delimiter is a regular expression for String.split, so characters such as "|" or "."
     * need escaping.
     */
    public static String[] getValues(Map<String, String> map, String[] defaultValues, String key, String delimiter) {
        String s = map.get(key);
        return (s == null ? defaultValues : s.split(delimiter));
    }

    /**
     * The object is stored as String.valueOf(o), so null becomes the text "null". The previous
     * value is returned.
     */
    public static String putValue(Map<String, String> map, String key, Object o) {
        return map.put(key, String.valueOf(o));
    }

    /**
     * Splits on "," and parses each part without trimming: "3,5,8" gives {3, 5, 8}, but "3, 5"
     * throws NumberFormatException on " 5".
     */
    public static int[] getIntValues(Map<String, String> map, int[] defaultValues, String key) throws NumberFormatException {
        String[] ss = getValues(map, null, key, ",");
        if (ss == null) return defaultValues;

        int[] result = new int[ss.length];
        for (int ii = 0; ii < ss.length; ii++) {
            result[ii] = Integer.parseInt(ss[ii]);
        }
        return result;
    }

    /**
     * Each pass replaces only the first distinct reference in each value, so passes repeat until
     * one changes nothing. For example, a="${b}/x", b="${c}", c="1" ends as a="1/x" after enough
     * passes, whatever the iteration order. Writing through entry.setValue while iterating is
     * allowed by HashMap. At most 99 passes run; when the counter reaches its limit, the method
     * throws naming the last key that changed.
     */
    public static void expandVariables(Map<String, String> map) {
        int circularReferenceCount = 0;
        boolean hadVariables = true;
        String lastResolvedKey = "?";

        // repeat until nothing changes, giving up after 100 passes
        while (++circularReferenceCount < 100 && hadVariables) {
            hadVariables = false;
            for (Entry<String, String> entry : map.entrySet()) {
                final String expand = Objects.toString(expandEntry(map, entry), "");
                // A null value is expanded to "" here, so it counts as a change and is stored as "".
                boolean changed = !expand.equals(entry.getValue());
                hadVariables |= changed;
                if (changed) {
                    entry.setValue(expand);
                    lastResolvedKey = entry.getKey();
                }
            }
        }

        if (circularReferenceCount >= 100) {
            circularException("key = " + lastResolvedKey, "?");
        }
    }

    /**
     * Carries extra results out of getExpandedVariable: the variable name found, and flags for an
     * undefined or self-referencing variable. The description labels error messages.
     */
    static class StringPair {
        String description;
        String variable;
        boolean unresolved;
        boolean circular;
    }

    /**
     * Resolves one reference per call and turns the flags into exceptions: undefined with no
     * default, or circular.
     */
    public static String expandValue(Map<String, String> map, String value, String descriptionOfValue) {
        StringPair result = new StringPair();
        result.description = descriptionOfValue;
        String aValue = getExpandedVariable(map, value, result);
        if (result.unresolved) {
            throw new IllegalArgumentException("The value of key '" + result.variable
                    + "' is undefined but it is used to specify a value for the key '" + descriptionOfValue +
                    "'. Please define it or remove the reference. ");
        } else if (result.circular) {
            circularException(result.description, result.variable);
        }
        return aValue;
    }

    /**
     * Only the first "${" and the next "}" are handled; String.replace then substitutes every
     * identical copy of that reference. Other references wait for later passes. With b="2",
     * "x${b}y${b}" becomes "x2y2". "${c:7}" with c missing becomes "7". A missing "}" throws. A
     * null value becomes "".
     */
    private static String getExpandedVariable(Map<String, String> map, String value, StringPair result) throws IllegalArgumentException {
        String aValue = value;
        if (value != null) {
            int start = value.indexOf("${");
            if (start >= 0) {
                int close = value.indexOf('}', start + 1);
                if (close < 0) {
                    throw new IllegalArgumentException("invalid format for " + result.description + " value= " + value);
                }

                final String innerPart = value.substring(start + 2, close);
                final String fullPart = value.substring(start, close + 1);
                // Text after the first ":" is the default, which may itself contain ":".
                final String[] v = innerPart.split(":", 2);
                result.variable = v[0];
                final String defaultValue = v.length > 1 ? v[1] : null;
                final String replacement = getValue(map, defaultValue, result.variable);
                // The replacement equals the whole value only for an exact self-reference, e.g.
                // key a holding "${a}", which is reported as circular.
                if (value.equals(replacement)) {
                    result.circular = true;
                } else if (replacement != null) {
                    aValue = value.replace(fullPart, replacement);
                } else {
                    // An undefined variable with no default leaves the value unchanged and sets
                    // the flag for the caller.
                    result.unresolved = true;
                }
            }
        } else {
            aValue = "";
        }
        return aValue;
    }

    private static String expandEntry(Map<String, String> map, Entry<String, String> entry) {
        return expandValue(map, entry.getValue(), entry.getKey());
    }

    private static void circularException(String key, String variable) {
        throw new IllegalArgumentException("Circularly referenced variables, " + key + ", " + variable);
    }

    /**
     * Splits at the first "="; key and value are trimmed. A value starting with a double quote
     * loses its first and last characters, so "\"a b\"" becomes "a b". It is called only for lines
     * containing "=", so parts[1] exists.
     */
    void parseProperty(String line) {
        String[] parts = line.split("=", 2);
        String key = parts[0].trim();
        String value = parts[1].trim();
        if (value.startsWith("\"")) {
            value = value.substring(1, value.length() - 1).trim();
        }

        put(key, value);
    }

    /**
     * A relative name is resolved against the process's working directory.
     */
    public void loadIniFile(String iniFile) throws IOException {
        File path = new File(iniFile).getAbsoluteFile();
        loadIniFile(path);
    }

    public void loadIniFile(File path) throws IOException {
        if (!path.exists()) {
            throw new FileNotFoundException("Can't find file: " + path.getPath());
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            loadIniFile(path, reader);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * PARAMS.DIR is set only if absent, so the first file loaded keeps it and imported files do
     * not replace it.
     */
    public void loadIniFile(File path, BufferedReader reader) throws IOException {
        if (!containsKey(PARAMS_DIR)) {
            put(PARAMS_DIR, path.getParent());
        }

        String line = null;
        while ((line = reader.readLine()) != null) {
            // Only a "#" in the first column marks a comment; an indented "#" line is still
            // parsed.
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            // Any line containing "=" is a property, even one that begins with "import".
            if (line.contains("=")) {
                parseProperty(line);
            } else if (line.startsWith("import ")) {
                // The path is the second whitespace-separated token, so it cannot contain spaces.
                String importFilePath = line.split("\\s")[1];
                File importFile = new File(importFilePath);
                // Relative imports are resolved against the importing file's directory, not the
                // working directory.
                if (!importFile.isAbsolute()) {
                    importFile = new File(path.getParent(), importFilePath);
                }
                importFile = importFile.getCanonicalFile();
                // A file importing itself is skipped. Imported values are put in reading order, so
                // later lines of the importing file override them.
                if (!importFile.equals(path)) {
                    loadIniFile(importFile);
                }
            } else {
                // Any other non-blank, non-comment line is rejected.
                throw new IllegalArgumentException("Unrecognized keyword '" + line + "'.");
            }
        }
    }

    /**
     * A missing key throws IllegalArgumentException. The path returned is that of the File built
     * by FileUtil.canonicalFile, after Store.exists confirms it.
     */
    @Override
    public String getRequiredFile(String key) {
        String value = get(key);
        if (value == null) throw new IllegalArgumentException("Parameter must be present " + key);
        File file = FileUtil.canonicalFile(value);
        if (!Store.exists(file)) throw new ModuleException("File '" + value + "' for parameter '" + key + "' must exist");
        return file.getPath();
    }

    /**
     * Reads properties format only, then expands references. No PARAMS.DIR is added because there
     * is no file path.
     */
    public static Params load(Reader in) throws IOException {
        Map<String, String> map = new HashMap();
        load(map, in);
        return new Params(map);
    }

    public static void load(Map<String, String> map, Reader in) throws IOException {
        if (map == null) map = new HashMap<>();
        Properties p = new Properties();
        p.load(in);
        addProperties(map, p, true);
    }

    /**
     * Writes a "# description" line, then one "name = value" line per key in key-set order, with
     * no escaping.
     */
    public void store(Writer out, String description) throws IOException {
        write(out, this, description);
    }

    private void write(Writer out, Params record, String description) throws IOException {
        LineWriter lw = new LineWriter(out);
        try {
            lw.println("# " + description);

            Set<String> names = record.keySet();
            for (String name : names) {
                lw.print(name);
                lw.print(" = ");
                lw.println(record.get(name));
            }
            lw.flush();
        } finally {
            // The writer is closed even on success, so the caller cannot keep writing to it.
            IOUtil.closeQuietly(out);
        }
    }

    /**
     * Works like expandVariables but collects undefined variable names instead of throwing;
     * circular references still throw. Resolved references are rewritten in place and null values
     * are skipped. A value whose first reference is undefined stays unchanged, so later references
     * in that value are not examined.
     */
    public Set<String> getUnresolvedVariables() {
        int circularReferenceCount = 0;
        boolean hadVariables = true;
        String lastResolvedKey = "?";
        Set<String> unresolved = new HashSet<>();

        // repeat until nothing changes, giving up after 100 passes
        while (++circularReferenceCount < 100 && hadVariables) {
            hadVariables = false;
            for (Entry<String, String> entry : entrySet()) {
                StringPair pair = new StringPair();
                pair.description = "key= " + entry.getKey();
                String value = entry.getValue();
                if (value == null) continue;
                final String expand = getExpandedVariable(this, value, pair);

                if (pair.unresolved) {
                    unresolved.add(pair.variable);
                } else if (pair.circular) {
                    circularException(pair.description, pair.variable);
                }

                boolean changed = !value.equals(expand);
                hadVariables |= changed;
                if (changed) {
                    entry.setValue(expand);
                    lastResolvedKey = entry.getKey();
                }
            }
        }

        if (circularReferenceCount >= 100) {
            circularException("key = " + lastResolvedKey, "?");
        }

        return unresolved;
    }

    /**
     * Examines only the first reference in the value. A missing key yields "" and so false. A
     * circular flag is ignored, but a missing "}" still throws.
     */
    public boolean hasUnresolvedVariable(String key) {
        String value = get(key);
        StringPair pair = new StringPair();
        getExpandedVariable(this, value, pair);
        return pair.unresolved;
    }

    /**
     * Entries from inParams replace same-named keys here. No references are expanded afterwards.
     */
    public void mergeLeft(Params inParams) {
        for (Object key : inParams.keySet()) {
            put((String) key, inParams.get(key));
        }
    }

}
