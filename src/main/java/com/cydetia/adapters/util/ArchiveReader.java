package com.cydetia.adapters.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveReader
{
  static Object object = new Object();
  /**
    Array of archives in the classpath.
  */
  static String []aClasspath;

  /**
    Populate the array of classpath entries from the java.class.path
    system property.
  */
  static 
  {
    // Splits the class path on the platform's path separator.
    final String classpath = System.getProperty("java.class.path");
      
    final StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
    final ArrayList list = new ArrayList(50);
    while( st.hasMoreTokens() )
    {
      list.add(st.nextToken());
    }
    // Runs once at class load; later changes to java.class.path are not seen.
    aClasspath = new String[list.size()];    
    aClasspath = (String[])list.toArray(aClasspath);
    
  }
  
  /**
    Get the first classpath entry containing the given name.
  */
  private static final String findArchive(String libPath)throws IOException
  {
    for( int i=0;i<aClasspath.length;i++ ) 
    {
      // A substring match, so "corba.jar" also matches ".../mycorba.jar"; the first matching entry
      // wins.
      if( aClasspath[i].indexOf(libPath)!= -1)
        return aClasspath[i];
    }
    throw new FileNotFoundException(
      new StringBuffer("Archive '")
        .append(libPath)
        .append("' not in java.class.path")
        .toString());
  }
  
  /**
   * Finds the class path entry whose path contains the name, then lists that archive; throws
   * FileNotFoundException when none matches.
   */
  public static String[] listLoadableArchive(String name)throws IOException
  {
    name = findArchive(name);
    FileInputStream fis = new FileInputStream(name);
    return listLoadableArchive(fis); 
  }  
  
  /**
   * Lists the archive at the given path directly, without searching the class path.
   */
  public static String[] listArchive(String name)throws IOException
  {
    FileInputStream fis = new FileInputStream(name);
    return listLoadableArchive(fis); 
  }
  
  /**
    Extract the manifest file for a given archive.     
  */
  public static Manifest getArchiveManifest(String name)throws IOException
  {
    JarFile jarfile = null;
    try
    {
      // Any failure to open the archive is rethrown as an IOException carrying the archive name.
      jarfile = new JarFile(name);
    }catch(Exception e)
    {
      throw new IOException(new StringBuffer("Problem with archive '")
        .append(name)
        .append("'. ")
        .append(e.getMessage())
        .toString());
    }

    // Returns null when the archive has no manifest. The JarFile is closed before returning.
    try
    {
      return jarfile.getManifest();
    }
    finally
    {
      jarfile.close();
    }
  }




  /**
    Enumerate all of the entries in an archive.
  */
  private static final String[] listLoadableArchive(FileInputStream fis)throws IOException
  {
    final ArrayList list = new ArrayList(20);
    // Reads the entries in order and returns their names, directory entries included.
    final ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fis));

    ZipEntry entry;
    while(((entry=zin.getNextEntry()) != null))
    {
      list.add(entry.getName());
    }

    // Not reached if reading an entry throws, so the stream then stays open.
    zin.close();

    String []aList = new String[list.size()];
    return (String[])list.toArray(aList);
  }

  public static void main(String []args)throws IOException
  {
    
    listArray(listArchive("d:/iwayAdapters/lib/corba.jar"));
  }


  private final static void listArray(Object []list)
  {
    for( int i=0;i<list.length;i++ ) 
    {
      System.out.println(list[i]);
    }
  }

  private ArchiveReader(){}


}
