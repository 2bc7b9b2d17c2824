/*
 * Packs the files listed in several subdirectories of a base directory into one zip archive. Each
 * file is streamed through one shared 2048-byte buffer, and progress is printed to standard
 * output.
 */
package com.cydetia.adapters.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
  Create a jar or zip file for exporting local repositories.
*/
public class ArchiveWriter
{
 
  static final int BUFFER = 2048;
  



  public static void createArchive(
    String destDir,
    String filename,
    String baseDir,
    String []directories
  )throws IOException
  {
    FileOutputStream fos = new FileOutputStream(new File(destDir, filename));

    ZipOutputStream zon = new ZipOutputStream(new BufferedOutputStream(fos));
    
    byte data[] = new byte[BUFFER];

    for( int i = 0; i < directories.length; i ++ ) 
    {
      // The base directory and subdirectory are joined with no separator, so baseDir must end in
      // '/', as in main: "d:/iwaytelnet/projects/" + "system/rpcs/".
      File f = new File(new StringBuffer().append(baseDir).append(directories[i]).toString());

      String files[] = f.list();

      System.out.println(new StringBuffer("Directory: ").append(directories[i]).toString());

      for( int j = 0; j < files.length; j++ ) 
      {

        System.out.println(new StringBuffer("  Adding: ").append(files[j]).toString());
        FileInputStream fis 
          = new FileInputStream(new File(new StringBuffer().append(baseDir).append(directories[i]).toString(),files[j]));

        BufferedInputStream bis = new BufferedInputStream(fis, BUFFER);

        // The entry name is the subdirectory plus the file name, so "system/rpcs/" + "a.xml" is
        // stored as "system/rpcs/a.xml", relative to baseDir.
        ZipEntry e = new ZipEntry(new StringBuffer().append(directories[i]).append(files[j]).toString());

        zon.putNextEntry(e);

        int count;

        // Each read fills at most BUFFER bytes, and only count bytes are written, so a short final
        // chunk is copied exactly.
        while ((count = bis.read(data, 0, BUFFER)) != -1) 
        {
          zon.write(data, 0, count);
        }
        bis.close();

      }

    }

    // Closing the zip stream finishes the archive and closes the file stream beneath it.
    zon.close();
    System.out.println(new StringBuffer("Exported repository '").append(filename).append("' to working directory.").toString());

  }


  public static void main(String args[])throws IOException
  {
    String destDir = "d:/iwaytelnet/projects/system/work";
    String filename = "ibi-ita-system.jar";
    String baseDir = "d:/iwaytelnet/projects/";
    String directories[] = {"system/rpcs/", "system/exits/"};    
    createArchive(destDir, filename, baseDir, directories);
  }

  private ArchiveWriter(){}
}
