/*
 * Applies an XSLT stylesheet file to an XDR input file and returns the transformed bytes, with
 * static helpers that read a whole file into a byte array and write bytes into a directory created
 * when absent. Both paths are stored at construction and opened only when transform runs; main
 * joins construction, transform and writeFile for one fixed pair of files.
 */
package com.cydetia.adapter.siebel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Converts an XDR schema definition to an XSD schema description
 * by applying an XSLT stylesheet.
 */

 public final class XdrXsdConverter {

 /**
  * Platform path separator, used by writeFile to join the directory and file name.
  */
 public static String FILESEP = System.getProperty("file.separator");

 private String inFileName;

 private String xsltFileName;

public final byte[] transform() throws Exception {
      // File source
      File fXML = new File(inFileName);
      File fXSLT = new File(xsltFileName);
      
      // Setup XLST engine through factory method
      TransformerFactory tFactory = TransformerFactory.newInstance();
      // Output is buffered in memory and returned as one byte array.
      ByteArrayOutputStream out = new ByteArrayOutputStream(); 
      Transformer transformer = null;
      
      // Transform XDR to XSD
      transformer = tFactory.newTransformer(new StreamSource(fXSLT));
      // The stylesheet is compiled first; the input is parsed only here, so a missing or malformed
      // file throws to the caller.
      transformer.transform(new StreamSource(fXML), new StreamResult(out));
      
      // Obtain result
      return out.toByteArray();
}//end transform()

/**
 * Reads text file into byte array
 * @param fileName
 * @return byte array
 * @throw IOException
 */
public final static byte[] readFile(String fileName) throws IOException {
  FileInputStream fis = null;
  byte[] b;
  fis = new FileInputStream(fileName);
  File f = new File(fileName);
  long len = f.length();
  // The array is sized from the file length read before reading.
  b = new byte[(int)len];
  fis.read(b);
  fis.close();
  return b;
}//end readFile()

public final static void writeFile(String myLicDir, String fileName, byte[] output) {
        try {
            File f = new File(myLicDir + FILESEP + "");
            // mkdirs also creates any missing parent directories.
            if(!f.exists()) f.mkdirs();
            FileOutputStream fos = new FileOutputStream(myLicDir + FILESEP + fileName);
            fos.write(output);
            fos.close();
        }
        catch(Exception e) {
            // Any failure is only printed, so callers see no exception.
            System.out.println("the exception ["+e.toString()+"]");
        }
}//end writeFile()

public final static void main (String[] args) {
  String in  = "E:\\edaxml-home\\SiebelAdapter\\test\\xdr-xsd\\ListOfSampleAccount.xdr";
  String xsl = "E:\\edaxml-home\\SiebelAdapter\\test\\xdr-xsd\\xdr-xsd-converter.xslt";
  XdrXsdConverter conv = new XdrXsdConverter(in, xsl);
  try {
    byte[] out = conv.transform();
    writeFile("E:\\edaxml-home\\SiebelAdapter\\test\\xdr-xsd\\", "ListOfSampleAccount.xsd", out);
  }catch(Exception e) { System.out.println(e.toString());}
  // Ends the JVM whether the conversion succeeded or failed.
  System.exit(0);
}

public XdrXsdConverter(String in, String xsl) {
  this.inFileName = in;
  this.xsltFileName = xsl;
}


}
