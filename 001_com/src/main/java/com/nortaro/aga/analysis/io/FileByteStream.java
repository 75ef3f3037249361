/*
 * Carries out the ByteStream operations on the real file system, mostly by passing each one
 * straight to the matching java.io.File method and returning its result.
 */
package com.nortaro.aga.analysis.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileByteStream extends ByteStream
{
   @Override
   protected InputStream createAnInputStream(File file) throws IOException
   {
      return new FileInputStream(makeDirectories(file));
   }

   /**
    * Resolves the path to its canonical form and creates any missing parent folders. The mkdirs
    * result is ignored, so a failure shows up only when the stream is opened. Both the input and
    * the output path run through here, so even opening a file for reading can create folders.
    */
   private File makeDirectories(File file) throws IOException
   {
      File canon = file.getCanonicalFile();
      canon.getParentFile().mkdirs();
      return canon;
   }

   @Override
   protected OutputStream createAnOutputStream(File file) throws IOException
   {
      return new FileOutputStream(makeDirectories(file));
   }

   @Override
   protected boolean fileExists(File recipeFile)
   {
      return recipeFile.exists();
   }
     
   @Override
   protected boolean isADirectory(File recipeFile)
   {
      return recipeFile.isDirectory();
   }
   
   @Override
   protected boolean isAFile(File recipeFile)
   {
      return recipeFile.isFile();
   }

   @Override
   protected boolean deleteFile(File pseudoFile)
   {
      return pseudoFile.delete();
   }

   @Override
   protected File[] listTheFiles(File pseudoDir, FilenameFilter filter)
   {
      return pseudoDir.listFiles(filter);
   }

   @Override
   protected boolean mkDir(File pseudoFile)
   {
      return pseudoFile.mkdir();
   }
   
   @Override
   protected boolean mkDirs(File pseudoFile)
   {
      return pseudoFile.mkdirs();
   }

   @Override
   protected boolean renameTo(File from, File to)
   {
      return from.renameTo(to);
   }
   
}
