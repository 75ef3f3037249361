/*
 * Static precondition checks that throw at once when a value is null, an array is empty, two
 * values are unequal, a flag is wrong, or a file is missing. The null and empty checks throw
 * IllegalArgumentException, equals, isTrue and isFalse throw RuntimeException, and the file checks
 * throw IOException with the absolute path. A null message is replaced by the caller's stack frame
 * through getMsg.
 */
package com.nortaro.aga.common.utils;

import java.io.File;
import java.io.IOException;

public class Assert
{
    public static void notNull( Object o )
    {
        if ( o == null )
        {
            throw new IllegalArgumentException( getMsg( null ) );
        }
    }

    public static void notNull( String msg, Object o )
    {
        if ( o == null )
        {
            throw new IllegalArgumentException( getMsg( msg ) );
        }
    }

    /**
     * A null args array reports only the message. Otherwise the first null element stops the check
     * and is numbered from 1, so a null second argument adds argument #2.
     */
    public static void notNull( String msg, Object... args )
    {
        if (args == null) {
            throw new IllegalArgumentException( getMsg( msg ) );
        }
        for( int i = 0; i < args.length; i++ )
        {
            if (args[i] == null) {
                throw new IllegalArgumentException( getMsg( msg ) + " argument #" + (i+1));
            }
        }
    }

    public static void notEmpty( String msg, Object[] array )
    {
        if ( array == null )
        {
            throw new IllegalArgumentException( getMsg( msg ) );
        }
        if ( array.length == 0 )
        {
            throw new IllegalArgumentException( getMsg( msg ) );
        }
    }

    public static void equals( String msg, Object o1, Object o2 )
    {
        // The same reference, including both null, passes; otherwise o1.equals decides, so null
        // against a value fails.
        if ( o1 != o2 && ( o1 == null || !o1.equals(o2) ) )
        {
            throw new RuntimeException( getMsg( msg ) );
        }
    }

    public static void isFalse( String msg, boolean b )
    {
        if( b )
        {
            throw new RuntimeException( getMsg( msg ) );
        }
    }

    public static void isTrue( String msg, boolean b )
    {
        if( !b )
        {
            throw new RuntimeException( getMsg( msg ) );
        }
    }

    public static void fileExists( String preface, File file ) throws IOException
    {
        // A null preface gets a default text, so the message always names the absolute path.
        if ( preface == null ) preface = "File does not exist:";
        if ( ! file.exists() )
        {
            throw new IOException( preface + " " + file.getAbsolutePath() );
        }
    }

    public static void fileExists( String preface, String filename ) throws IOException
    {
        fileExists( preface, new File( filename ) );
    }

    private static String getMsg( String msg )
    {
        if ( msg == null ) 
        {
            // without a message, use the caller's stack frame as a description
            RuntimeException e = new RuntimeException();
            StackTraceElement[] stes = e.getStackTrace();
            // Frame 0 is getMsg and frame 1 the Assert method that called it, so index 2 names the
            // code that invoked the check; a shallower trace gives ???.
            msg = stes.length > 2 ? stes[2].toString() : "???";
        }

        return msg;
    }
}
