package com.nortaro.aga.common.system;

/**
 * Queue Utils are used to create the job name.
 *
 */
public class QueueUtils
{
    public static String DELIMS = "_";     // the delimitor used to separate parts of a job name

    /**
     * Takes a variable number of arguments and appends them
     * with an delimiter to create the job name.
     *
     * @param values The parts of the job name
     * @return The name of the job
     */
    public static String getJobName(String... values)
    {
        StringBuilder sb = new StringBuilder();
        // At least one value is required; an empty argument list throws
        // ArrayIndexOutOfBoundsException. A null first part is appended as "null", unlike the
        // later parts.
        sb.append(values[0]);
        for( int i = 1; i < values.length; i++)
        {
            // an empty string is substituted for missing parts, we just want SOME representational string
            sb.append(DELIMS + (values[i] == null ? "" : values[i]));
        }
        return sb.toString();
    }

    public static String getJobNameWithPrefixDesc(String prefix, String description, String... vars)
    {
        String[] nameParts = new String[2];
        if (vars != null)
            nameParts = new String[2+vars.length];

        // A null or empty prefix falls back to this default name.
        if (prefix == null || prefix.length() <= 0)
            prefix = "Ion Reporter";
        nameParts[0] = prefix;
        nameParts[1] = description;
        // Assertions may be disabled; a null vars then throws NullPointerException in the loop,
        // not an AssertionError.
        assert vars != null;
        for( int i = 0; i < vars.length; i++ )
            nameParts[2+i] = vars[i];
        // For example ("p", "desc", "x") gives "p_desc_x".
        return QueueUtils.getJobName(nameParts);
    }
}
