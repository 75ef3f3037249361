/*
 * Routes byte-level file operations through one replaceable implementation: each public static
 * method forwards to the matching protected abstract method of the object held in delegate. By
 * default that object is a FileByteStream working on disk. setDelegateForTesting puts another
 * subclass in its place, such as MemoryByteStream, and resetDefault brings the disk one back.
 * Callers use only the static methods, so a swap changes the behaviour of every caller at once.
 */
package com.nortaro.aga.analysis.io;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ByteStream
{
   /**
    * Created once when the class loads; resetDefault returns to this same instance.
    */
   private static final ByteStream DEFAULT = new FileByteStream();
   /**
    * Static and shared by all callers; it stays swapped until resetDefault is called, so a test
    * that replaces it has to restore it.
    */
   private static ByteStream delegate = DEFAULT;
   
   public static InputStream createInputStream(File targetFile) throws IOException
   {
      return delegate.createAnInputStream(targetFile);
   }
   
   public static OutputStream createOutputStream(File targetFile) throws IOException
   {
      return delegate.createAnOutputStream(targetFile);
   }
   
   public static boolean exists(File recipeFile)
   {
      return delegate.fileExists(recipeFile);
   }
     
   public static boolean isDirectory(File recipeFile)
   {
      return delegate.isADirectory(recipeFile);
   }
   
   public static boolean isFile(File recipeFile)
   {
      return delegate.isAFile(recipeFile);
   }

   public static boolean delete(File pseudoFile)
   {
      return delegate.deleteFile(pseudoFile);
   }

   public static File[] listFiles(File pseudoDir, FilenameFilter filter)
   {
      return delegate.listTheFiles(pseudoDir, filter);
   }

   public static boolean mkdir(File pseudoFile)
   {
      return delegate.mkDir(pseudoFile);
   }
   
   public static boolean mkdirs(File pseudoFile)
   {
      return delegate.mkDirs(pseudoFile);
   }

   public static boolean rename(File from, File to)
   {
      return delegate.renameTo(from, to);
   }

    /**
     * Stores the argument as is, so passing null makes every later static call fail with a
     * NullPointerException until resetDefault runs.
     */
    public static void setDelegateForTesting(ByteStream testStore)
    {
        delegate = testStore;
    }
    
    public static void resetDefault()
    {
       delegate = DEFAULT;
    }
   
   protected abstract InputStream createAnInputStream(File file) throws IOException;
   
   protected abstract OutputStream createAnOutputStream(File file) throws IOException;

   protected abstract boolean fileExists(File recipeFile);
     
   protected abstract boolean isADirectory(File recipeFile);
   
   protected abstract boolean isAFile(File recipeFile);

   protected abstract boolean deleteFile(File pseudoFile);

   protected abstract File[] listTheFiles(File pseudoDir, FilenameFilter filter);

   protected abstract boolean mkDir(File pseudoFile);
   
   protected abstract boolean mkDirs(File pseudoFile);

   protected abstract boolean renameTo(File from, File to);
   
}
