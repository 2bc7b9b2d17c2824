package com.cydetia.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Random;

import org.apache.regexp.RESyntaxException;

public class Utilities {

   public static final String NEWLINE = System.getProperty("line.separator");

   private static Random uniqueIDGenerator = new Random();

   private static final String FILE_URI = "file:/";
   private static final int FILE_URI_LEN = FILE_URI.length();

   public static File getDirectory(String fileURI) {
//
// Strips off 'file:', keeping the leading '/' of an absolute path
//
      String uriPath = fileURI.substring(FILE_URI_LEN - 1);

      // The index is taken from the backslash-normalised path after 'file:/', one character
      // shorter than uriPath here.
      int idxSlash = getFileIndex(fileURI) + 1;

      // Keeps the trailing slash, e.g. "file:/tmp/out/a.xml" gives "/tmp/out/".
      String pathOnly = uriPath.substring(0, idxSlash + 1);
      
      // A URI ending in a slash has no file name and is rejected.
      if ((idxSlash + 1) >= uriPath.length()) {
         throw new IllegalArgumentException("Invalid file URI '" + fileURI + "'. Missing file name.");
      }

      return new File(pathOnly);
   }

   public static String getFileName(String fileURI) {
      int idxSlash = getFileIndex(fileURI);

      // Offset skips the prefix too; for "file:/c:/temp/a.pdf" the slash is at 7 in
      // "c:/temp/a.pdf", giving "a.pdf".
      String fileName = fileURI.substring(idxSlash + 1 + FILE_URI_LEN);

      if (fileName.length() <= 0) throw new IllegalArgumentException("Invalid file URI '" + fileURI + "'. Missing file name.");

      return fileName;
   }

   /**
    * Adds a random decimal ID before the last extension, e.g. "a.b.pdf" becomes "a.b" + ID +
    * ".pdf"; names without a dot get the ID appended.
    */
   public static String getUniqueFile(String fileName) {

      int idxDot = fileName.lastIndexOf('.');

//
// No dots found
//
      if (idxDot == -1) return fileName + generateUniqueId();
//
// Insert ID before the end of file name
//
      String filePart = fileName.substring(0, idxDot);
      return filePart + generateUniqueId() + fileName.substring(idxDot);

   }

   private static final int getFileIndex(String fileURI) {

      if (!fileURI.startsWith(FILE_URI)) throw new IllegalArgumentException("Invalid URI '" + fileURI + "'.");
//
// Fix back slashes for windows users.
//
      fileURI = fileURI.replace('\\', '/');
//
// Strips off 'file:/'
//
      String uriPath = fileURI.substring(FILE_URI_LEN);
      
      // Index is relative to the path after the prefix, not to the whole URI.
      int idxSlash = uriPath.lastIndexOf('/');

      if (idxSlash == -1)  throw new IllegalArgumentException("Invalid file URI '" + fileURI + "'.");

      return idxSlash;
   }

   /**
    * Prints how the parsing helpers treat a set of sample URIs.
    */
   public static void main(String [] args) {
      String [] uris = new String[] {
         "file:/c:/xxx.pdf",
         "file:///c:/xxx.pdf",
         "file:///c:/temp/xxx.pdf",
         "file://c:/temp/xxx.pdf",
         "file:/c:/temp/xxx.pdf",
         "file:/c:/temp/xxx.yyy.zzz.pdf",
         "fxile:///c:/temp/xxx.pdf",
         "file:///c:/temp",
         "file:///c:/temp/",
         "file:///temp/",
         "file://c:\\temp\\psft.xml",
         "file:///c:/temp/a"
      };

      for (int i = 0; i < uris.length; i++) {
         try {
             System.out.println("******************************");
             System.out.println("**** " + uris[i]);
             System.out.println("******************************");
             File file = getDirectory(uris[i]);
             System.out.println("isDir: " + file.isDirectory());
             System.out.println("isDir: " + file.getAbsolutePath());
             if (file.isDirectory()) System.out.println("list: " + file.list()[0]);
             System.out.println("FIle only: " + getFileName(uris[i]));
             System.out.println(getUniqueFile(getFileName(uris[i])));
         }
         catch (Throwable t) {
            System.out.println(t.getMessage());
         }
      }
   }

   /**
    * Synchronized so concurrent callers draw from the shared Random one at a time.
    */
   public static synchronized String generateUniqueId() {

      long sessionID = uniqueIDGenerator.nextLong();
      // Long.MIN_VALUE stays negative after negation, so the result can begin with '-'.
      if (sessionID < 0) sessionID = -sessionID;
      return Long.toString(sessionID, 10);

   }

   /**
    * Returns null for a null path or one that is not an existing directory.
    */
   public static File checkDirectory(String strDirectory) {
      if (strDirectory == null) return null;

      File directory = new File(strDirectory);
      if (!directory.isDirectory()) return null;

      return directory;
   }

   /**
    * Writes XML string to file under specified <code>outdir</code> in
    * UTF-8 encoding.
    * @param name - new file name
    * @param xml - XML string to convert and put into file
    * @param outdir - File object specifying the output dir for generated file.
    * @throws IOException if I/O failed to happen.
    */
   public static void writeXMLString(String name, String xml, File outdir) throws IOException {

      if (xml == null) throw new IOException("XML String for writing is null.");
      String type = null;
      FileOutputStream os = null;
//
// Get file name
//
      String absoluteName = outdir.getAbsolutePath() + File.separator + name;

      try {
         StringReader  sr = new StringReader(xml);
         BufferedReader br = new BufferedReader(sr);
         os = new FileOutputStream(absoluteName);
		   OutputStreamWriter fileWriter = new OutputStreamWriter(os, "UTF-8");
//
// Read string line by line, adding system-specific newline separators
//
         String line;

         // Line breaks are rewritten to the platform separator and a separator is always added
         // after the last line.
         while ((line = br.readLine()) != null) {
            fileWriter.write(line);
            fileWriter.write(NEWLINE);
         }

         fileWriter.flush();
         // Closing the writer also closes os; the finally close then repeats on an already closed
         // stream.
         fileWriter.close();
      }
      finally {
         if (os != null) try { os.close(); } catch (IOException ioe) {}
      }
   }

   /**
    * Writes byte array to file under specified <code>outdir</code>.
    * @param name - new file name
    * @param bytes - Java byte array to put into file
    * @param outdir - File object specifying the output dir for generated file.
    * @throws IOException if I/O failed to happen.
    */
   public static void writeByteArray(String name, byte [] bytes, File outdir) throws IOException {

      // Empty arrays are refused rather than producing an empty file.
      if ((bytes == null) || (bytes.length <= 0)) throw new IOException("Byte array for writing is null or empty.");

      String type = null;

      FileOutputStream os = null;
//
// Get file name
//
      String absoluteName = outdir.getAbsolutePath() + File.separator + name;

      try {
         os = new FileOutputStream(absoluteName);
         os.write(bytes);
      }
      finally {
         if (os != null) try { os.close(); } catch (IOException ioe) {}
      }
   }

   /**
    * Converts a wildcard mask to an anchored regular expression: '*' to ".*", '?' to '.', '.'
    * escaped; other regex characters pass through unescaped.
    */
   public static RLHandler mask2RL(String mask) throws RESyntaxException {

      if (mask == null) throw new IllegalArgumentException("Provided mask cannot be null.");

      StringBuffer re = new StringBuffer();
      int size = mask.length();

      for (int i = 0; i < size; i++) {
         char c = mask.charAt(i);
         switch (c) {
            case '*':
               re.append(".*");
               break;
            case '.':
               re.append("\\.");
               break;
            case '?':
               re.append('.');
               break;
            default:
               re.append(c);
         }
      }
      System.err.println(re.toString());
      // Anchored, so the mask must match the whole name: "*.xml" does not take "a.xml.bak".
      return new RLHandler("^" + re.toString() + "$");
   }

   private Utilities() {}
}
