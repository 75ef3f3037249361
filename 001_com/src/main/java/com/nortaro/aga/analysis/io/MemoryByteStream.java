/*
 * Keeps file contents in memory in place of the disk, for use as the ByteStream delegate. Each
 * stored path maps to a list of bytes, and a path exists only while it has an entry. Folders are
 * never stored but are inferred from the paths of stored files. Output streams fill the list as
 * bytes are written, input streams read a copy taken when they are opened, and mkDir and mkDirs
 * change nothing.
 */
package com.nortaro.aga.analysis.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryByteStream extends ByteStream
{
   /**
    * Static, so every instance shares the same files, and entries stay between tests until
    * removed. Keys are compared with File.equals, so a/b and ./a/b are different files.
    */
   static Map<File, List<Byte>> buffers = new HashMap<File, List<Byte>>();

   @Override
   protected InputStream createAnInputStream(File file) throws IOException
   {
      final List<Byte> buffer = buffers.get(file);
      if (buffer == null)
         throw new FileNotFoundException(file.getPath());
      // The bytes are copied when the stream is opened, so writes made after this call are not
      // seen by the returned stream.
      final byte[] snapShot = new byte[buffer.size()];
      int j = 0;
      for (byte b : buffer)
      {
         snapShot[j++] = b;
      }
      return new ByteArrayInputStream(snapShot);
   }

   @Override
   protected OutputStream createAnOutputStream(File file)
   {
      final List<Byte> buffer = new ArrayList<Byte>();
      final OutputStream out = new OutputStream()
      {
         @Override
         public void write(int b)
         {
            buffer.add((byte) b);
         }
      };
      // The new empty list replaces any earlier contents as soon as the stream is opened, not when
      // it is closed, so a later reader sees the file as it stood at that point of writing.
      buffers.put(file, buffer);
      return out;
   }

   @Override
   protected boolean fileExists(File recipeFile)
   {
      return buffers.get(recipeFile) != null;
   }

   @Override
   protected boolean isADirectory(File recipeFile)
   {
      if (isAFile(recipeFile))
         return false;
      // The folder name must be followed by the separator, so "/data" is no folder when only
      // "/database" is stored.
      for (File f : buffers.keySet())
      {
         if (f.getPath().startsWith(recipeFile.getPath() + File.separator))
            return true;
      }
      return false;
   }

   @Override
   protected boolean isAFile(File recipeFile)
   {
      return fileExists(recipeFile);
   }

   @Override
   protected boolean deleteFile(File pseudoFile)
   {
      // Returns true when the path had no entry, so deleting a missing file reports success.
      Object contents = buffers.remove(pseudoFile);
      if (contents == null)
         return true;
      return buffers.get(pseudoFile) == null;
   }

   @Override
   protected File[] listTheFiles(File pseudoDir, FilenameFilter filter)
   {
      if (isAFile(pseudoDir))
         return null;
      
      List<File> files = new ArrayList<File>();
      for (File file : buffers.keySet())
      {
         String path = file.getPath();
         if (path.startsWith(pseudoDir.getPath() + File.separator))
         {
            if (new File(pseudoDir, file.getName()).equals(file))
            {
               if (filter.accept(pseudoDir, file.getName()))
                  files.add(file);
            }
            else
            {
               // Could be a file in a subdir, so find the appropriate subdir
               // and return that:
               File subdir = null;
               // Example with / as separator: for pseudoDir /d and stored file /d/s/t/u, parent
               // goes /d/s/t and then /d/s, stopping at /d, so subdir ends as /d/s.
               File parent = file.getParentFile();
               // Climbs to the child of pseudoDir.
               while (!parent.equals(pseudoDir))
               {
                  subdir = parent;
                  parent = parent.getParentFile();
               }
               // The subdir is added once, however many files it holds.
               if (!files.contains(subdir) && filter.accept(pseudoDir, subdir.getName()))
                  files.add(subdir);
            }
         }
      }
      return files.toArray(new File[files.size()]);
   }

   @Override
   protected boolean mkDir(File pseudoFile)
   {
      return true;
   }

   @Override
   protected boolean mkDirs(File pseudoFile)
   {
      return true;
   }

   @Override
   protected boolean renameTo(File from, File to)
   {
      List<Byte> value = buffers.get(from);
      if (value == null)
         return false;
      if (buffers.get(to) != null)
         return false;
      buffers.remove(from);
      buffers.put(to, value);
      return true;
      
   }
}
