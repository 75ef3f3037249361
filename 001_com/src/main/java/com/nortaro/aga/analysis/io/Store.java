/*
 * Gives the program one static entry point for file access whose behaviour can be swapped: each
 * public static method forwards to the matching protected abstract method of delegate. FileSystem,
 * working on disk, is the default. setDelegateForTesting installs another store such as
 * MemoryStore, and resetDefault restores the disk one. Text readers and writers, byte streams,
 * queries, folder creation, renaming, copying and length all go through the same delegate, so a
 * swapped store sees every call.
 */
package com.nortaro.aga.analysis.io;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public abstract class Store
{
   private static final Store DEFAULT = new FileSystem();
   /**
    * Static and shared by every caller, so a test that swaps it must call resetDefault afterwards,
    * or later code keeps using the test store.
    */
   private static Store delegate = DEFAULT;
   
   public static Reader createReader(File targetFile) throws IOException
   {
      return delegate.createAReader(targetFile);
   }
   
   public static InputStream createInputStream(File targetFile) throws IOException
   {
      return delegate.createAnInputStream(targetFile);
   }
   
   public static Writer createWriter(File targetFile) throws IOException
   {
      return delegate.createAWriter(targetFile);
   }
   
   public static OutputStream createOutputStream(File targetFile) throws IOException
   {
      // Forwards to createAnOuputStream, the name a subclass must override to supply byte output.
      return delegate.createAnOuputStream(targetFile);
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

   /**
    * The two listFiles overloads differ only in the filter type, so a call that passes a bare null
    * filter is ambiguous and needs a cast.
    */
   public static File[] listFiles(File pseudoDir, FileFilter filter)
   {
      return delegate.listTheFiles(pseudoDir, filter);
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

   public static boolean canRead(File file)
   {
      return delegate.canReadFrom(file);
   }

   public static boolean canWrite(File file)
   {
      return delegate.canWriteTo(file);
   }

   public static void copyFile(File source, File destination) throws IOException
   {
      delegate.copyAFile(source, destination);
   }

    /**
     * Takes effect for all callers at once. Swaps do not stack, so the previous delegate is lost
     * and only resetDefault brings back the default.
     */
    public static void setDelegateForTesting(Store testStore)
    {
        delegate = testStore;
    }   

    /**
     * Delegates to measureLength; FileSystem and MemoryStore both give 0 for a missing path.
     */
    public static long length(File file)
    {
       return delegate.measureLength(file);
    }

    public static void resetDefault()
    {
       delegate = DEFAULT;
    }
    
   protected abstract Reader createAReader(File file) throws IOException;
   
   protected abstract InputStream createAnInputStream(File file) throws IOException;
   
   protected abstract Writer createAWriter(File file) throws IOException;
   
   protected abstract OutputStream createAnOuputStream(File file) throws IOException;
   
   protected abstract boolean fileExists(File recipeFile);
     
   protected abstract boolean isADirectory(File recipeFile);
   
   protected abstract boolean isAFile(File recipeFile);

   protected abstract boolean deleteFile(File pseudoFile);

   protected abstract File[] listTheFiles(File pseudoDir, FilenameFilter filter);

   protected abstract File[] listTheFiles(File pseudoDir, FileFilter filter);
   
   protected abstract boolean mkDir(File pseudoFile);
   
   protected abstract boolean mkDirs(File pseudoFile);

   protected abstract boolean renameTo(File from, File to);

   protected abstract boolean canReadFrom(File file);

   protected abstract boolean canWriteTo(File file);

   protected abstract void copyAFile(File source, File destination) throws IOException;

   protected abstract long measureLength(File file);

}
