/*
 * Carries out the Store operations on the real file system, and is the default delegate of Store.
 * Readers, streams and writers are opened on the canonical form of the path. The remaining queries
 * and changes pass straight to java.io.File and return its result, and copying is left to
 * FileUtil.copyFile.
 */
package com.nortaro.aga.analysis.io;

import com.nortaro.aga.common.utils.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class FileSystem extends Store
{
   @Override
   protected Reader createAReader(File file) throws IOException
   {
      file = file.getCanonicalFile();
      return new FileReader(file);
   }

   @Override
   protected InputStream createAnInputStream(File file) throws IOException
   {
      file = file.getCanonicalFile();
      return new FileInputStream(file);
   }
   
   @Override
   protected Writer createAWriter(File file) throws IOException
   {
      // The check runs on the canonical path, so a path that resolves to a folder fails with this
      // message rather than an error from FileWriter. Unlike createAnOuputStream, no parent
      // folders are made here, so writing under a missing folder fails.
      file = file.getCanonicalFile();
      if (file.isDirectory())
         throw new IOException(file.getPath() + " is a directory.");
      return new FileWriter(file);
   }

   @Override
   protected OutputStream createAnOuputStream(File file) throws IOException
   {
      file = file.getCanonicalFile();
      // A canonical path has no parent only when it is a root, which has no folder to create. The
      // mkdirs result is ignored, so a failure to create the folders surfaces when
      // FileOutputStream opens the file.
      File parent = file.getParentFile();
      if (parent != null)
         parent.mkdirs();
      return new FileOutputStream(file);
   }

   @Override
   protected boolean fileExists(File file)
   {
      return file.exists();
   }
     
   @Override
   protected boolean isADirectory(File file)
   {
      return file.isDirectory();
   }
   
   @Override
   protected boolean isAFile(File file)
   {
      return file.isFile();
   }

   @Override
   protected boolean deleteFile(File file)
   {
      return file.delete();
   }

   @Override
   protected File[] listTheFiles(File dir, FilenameFilter filter)
   {
      return dir.listFiles(filter);
   }

   @Override
   protected File[] listTheFiles(File dir, FileFilter filter)
   {
      return dir.listFiles(filter);
   }

   @Override
   protected boolean mkDir(File file)
   {
      return file.mkdir();
   }
   
   @Override
   protected boolean mkDirs(File file)
   {
      return file.mkdirs();
   }

   @Override
   protected boolean renameTo(File file, File destination)
   {
      return file.renameTo(destination);
   }

   @Override
   protected boolean canReadFrom(File file)
   {
      return file.canRead();
   }

   @Override
   protected boolean canWriteTo(File file)
   {
      return file.canWrite();
   }
   
   @Override
   protected void copyAFile(File source, File destination) throws IOException
   {
      FileUtil.copyFile(source, destination);
   }

   @Override
   protected long measureLength(File file)
   {
      return file.length();
   }   
}
