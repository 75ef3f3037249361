/*
 * Keeps files and folders in memory for use as the Store delegate. fileMap maps each path to a
 * PseudoFile, which holds a byte buffer for a file and nothing for a folder. Writing goes through
 * createAPseudoFile, which needs the parent folder to exist, so mkdir or mkdirs must come before
 * writing under a folder. Reading copies the buffer out at open time. Listing, renaming and
 * deleting act only on map entries; a folder entry has no link to the paths under it.
 */
package com.nortaro.aga.analysis.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryStore extends Store
{
   /**
    * The kind depends only on whether stream is null: file() gives a buffer, dir() gives none.
    */
   private static class PseudoFile
   {
      private PseudoFile()
      {
         
      }

      private PseudoFile(ByteArrayOutputStream output)
      {
         stream = output;
      }

      public static PseudoFile file()
      {
         return new PseudoFile(new ByteArrayOutputStream());
      }

      public static PseudoFile dir()
      {
         return new PseudoFile();
      }

      public boolean isFile()
      {
         return stream != null;
      }
      
      public boolean isDirectory()
      {
         return stream == null;
      }
      
      public ByteArrayOutputStream getStream()
      {
         return stream;
      }
      
      /**
       * A new writer wraps the same buffer on each call. Its text, in the platform default
       * charset, reaches the buffer only when the writer is flushed or closed.
       */
      public Writer getWriter()
      {
         return new OutputStreamWriter(stream);
      }

      private ByteArrayOutputStream stream;      
   }
   
   /**
    * Unlike MemoryByteStream, the map belongs to the instance, and folders have entries of their
    * own.
    */
   Map<File, PseudoFile> fileMap = new HashMap<File, PseudoFile>();   
   
   @Override
   protected Reader createAReader(File file) throws IOException
   {
      PseudoFile pf = getPseudoFile(file);
      // Decodes with the platform default charset, the same one getWriter encodes with.
      return new InputStreamReader(new ByteArrayInputStream(pf.getStream().toByteArray()));
   }

   @Override
   protected InputStream createAnInputStream(File file) throws IOException
   {
      PseudoFile pf = getPseudoFile(file);
      return new ByteArrayInputStream(pf.getStream().toByteArray());
   }

   private PseudoFile getPseudoFile(File file) throws FileNotFoundException
   {
      PseudoFile pf = fileMap.get(file);
      if (pf == null)
         throw new FileNotFoundException(file.getPath());
      return pf;
   }

   @Override
   protected Writer createAWriter(File file) throws IOException
   {
      PseudoFile pf = createAPseudoFile(file);
      return pf.getWriter();
   }

   @Override
   protected OutputStream createAnOuputStream(File file) throws IOException
   {
      PseudoFile pf = createAPseudoFile(file);
      return pf.getStream();
   }

   /**
    * Calls the static Store.isDirectory, which asks the current Store delegate rather than this
    * map directly. Example: writing /d/f with no entry for /d throws FileNotFoundException, and
    * after mkdir(/d) it succeeds. An existing file at the path is replaced by a new empty one.
    */
   private PseudoFile createAPseudoFile(File file) throws IOException,
         FileNotFoundException
   {
      if (isDirectory(file))
         throw new IOException(file.getPath() + " is a directory.");
      File parent = file.getParentFile();
      if (parent != null && !isDirectory(parent))
         throw new FileNotFoundException(file + " (The system cannot find the path specified)");
      PseudoFile pf = PseudoFile.file();
      fileMap.put(file, pf);
      return pf;
   }

   @Override
   protected boolean fileExists(File file)
   {
      return fileMap.get(file) != null;
   }

   @Override
   protected boolean isADirectory(File file)
   {
      PseudoFile pf = fileMap.get(file);
      return pf == null ? false : pf.isDirectory();
   }

   @Override
   protected boolean isAFile(File file)
   {
      PseudoFile pf = fileMap.get(file);
      return pf == null ? false : pf.isFile();
   }

   @Override
   protected boolean deleteFile(File file)
   {
      // Returns true when the path had no entry. Removing a folder leaves the entries under it in
      // place.
      Object contents = fileMap.remove(file);
      if (contents == null)
         return true;
      return fileMap.get(file) == null;
   }

   @Override
   protected File[] listTheFiles(File dir, FilenameFilter filter)
   {
      if (isAFile(dir))
         return null;
      
      List<File> files = new ArrayList<File>();
      for (File file : fileMap.keySet())
      {
         String path = file.getPath();
         // The startsWith test alone would also match /dir2/x for /dir. Comparing with new
         // File(dir, name) keeps only direct children, folders included. A file path gives null.
         if (path.startsWith(dir.getPath()))
         {
            if (new File(dir, file.getName()).equals(file))
            {
               if (filter.accept(dir, file.getName()))
               files.add(file);
            }
         }
      }
      return files.toArray(new File[files.size()]);
   }

   @Override
   protected File[] listTheFiles(File dir, FileFilter filter)
   {
      List<File> files = new ArrayList<File>();
      for (File file : fileMap.keySet())
      {
         String path = file.getPath();
         if (path.startsWith(dir.getPath()))
         {
            if (new File(dir, file.getName()).equals(file))
            {
               if (filter.accept(file))
                  files.add(file);
            }
         }
      }
      // Only this overload sorts its result; the FilenameFilter one returns entries in HashMap
      // order. This one also returns an empty array, not null, for a file path.
      Collections.sort(files);
      return files.toArray(new File[files.size()]);
   }
   
   @Override
   protected boolean mkDir(File file)
   {
      PseudoFile pf = fileMap.get(file);
      if (pf == null)
      {
         File parent = file.getParentFile();
         // The parent must be a folder in this store; mkDirs does not have this check.
         if (parent != null && !isADirectory(parent))
            return false;
         fileMap.put(file, PseudoFile.dir());
         return true;
      }
      // An existing folder counts as success and an existing file as failure.
      return pf.isDirectory();
   }
   
   @Override
   protected boolean mkDirs(File file)
   {
      PseudoFile pd = fileMap.get(file);
      // Registers the path first and then each missing ancestor, stopping at the first one already
      // stored. Example: with only /a stored, mkDirs(/a/b/c) adds /a/b/c and /a/b and stops at /a.
      // The ancestors' results are ignored, so this returns true even when an ancestor is a file.
      if (pd == null)
      {
         fileMap.put(file, PseudoFile.dir());
         File parent = file.getParentFile();
         if (parent != null)
            mkDirs(parent);
         return true;
      }
      return pd.isDirectory();
   }

   @Override
   protected boolean renameTo(File file, File destination)
   {
      PseudoFile value = fileMap.get(file);
      if (value == null)
         return false;
      if (fileMap.get(destination) != null)
         return false;
      fileMap.remove(file);
      fileMap.put(destination, value);
      return true;
   }

   @Override
   protected boolean canReadFrom(File file)
   {
      // Goes through the static Store.exists, so it checks the current delegate.
      return exists(file);
   }

   @Override
   protected boolean canWriteTo(File file)
   {
      // Every path counts as writable, whether or not it exists.
      return true;
   }

   @Override
   protected void copyAFile(File source, File destination) throws IOException
   {
      File dest = destination;
      // A folder destination means a file of the same name inside it: copying /a/x to folder /b
      // writes /b/x.
      if (isADirectory(destination))
      {
         dest = new File(dest, source.getName());
      }
      
      PseudoFile pseudoFile = fileMap.get(source);
      if (pseudoFile == null)
         throw new FileNotFoundException(source.getPath());
      // Deleting dest first also removes any folder entry at that path, which would otherwise make
      // createAPseudoFile throw.
      deleteFile(dest);
      // The bytes are copied as they are, so binary contents stay exact.
      OutputStream output = createAnOuputStream(dest);
      pseudoFile.stream.writeTo(output);
      output.close();
   }
   
   @Override
   protected long measureLength(File file)
   {
      PseudoFile value = fileMap.get(file);
      long length = 0;
      // A missing path and a directory have length 0, as on disk.
      if (value != null && value.isFile())
         length = value.getStream().toByteArray().length;
      return length;
   }
   
}
