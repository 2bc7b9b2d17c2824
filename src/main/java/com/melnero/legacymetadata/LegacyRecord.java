package com.melnero.legacymetadata;

import com.melnero.legacymetadata.fd.nativeImpl.FDParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
* <PRE>
* This class represents a single record in a legacy dataset. It is essentially a collection
* of fields with an optional FD. In addition, it can be associated with a 
* prefix field, and that prefix field will have an optional value. 
* 
* This prefix field and its value, if present, are used in nested scenarios to describe
* which of the record definitions to use when mapping values from a dataset.
*
* In the case of simple unnested information, there is no prefixField or prefixValue
* and instead a single record is used to map the data and is marked with record type "".
* The getNFields() method returns the number of fields defined in the FD; each field
* may be queried via getLegacyField(name).
*
*</PRE>
**/
public class LegacyRecord
{
   //We hold all fields as a LegacyField array; access goes through the getters
   private LegacyField[] fields;
   /**
    * Holds the FD path only when a non-empty path was given; hasFd() tests this for null.
    */
   private String fdPath;
   private String recType;
   private byte[] value;
   /**
    * Name of the field whose bytes tell this record apart from others in the same dataset.
    */
   private String recTypeField;
   /**
    * Byte offset of the record type field within the record; -1 means no record type is set.
    */
   private int offset;
   /**
    * Kept in step with recType by setRecType and cleared by setRecTypeOffset when either recType
    * or recTypeField is null.
    */
   boolean hasRecType;

   /**
   * Returns the fields associated with this record
   *
   * @return LegacyField[] of all Fields associated with this record
   *
   **/
   public LegacyField[] getFieldArray()
   {
      return fields;
   }

   /**
   * Returns the number of fields associated with this record
   *
   * @return int number of Fields associated with this record
   *
   **/
   public int getNFields()
   {
      if (fields != null)
         return (fields.length);
      else
         return 0;

   }
   /**
    * Total byte length of the record, as the sum of the lengths of its fields.
    */
   public int length()
   {
      int len = 0;
      for (int i = 0; i < fields.length; i++)
      {
         len += fields[i].getLength();
      }
      return len;
   }
   /**
    * Returns the byte offset of the named field, not its position in the array. Example: fields of
    * lengths 4 and 6 give 4 for the second field. Returns -1 if no field has that name.
    */
   public int getFieldIndex(String name)
   {
      int index = 0;
      for (int i = 0; i < fields.length; i++)
      {
         if (fields[i].getName().equals(name))
            return index;
         else
            index += fields[i].getLength();
      }
      return -1;
   }
   /**
   * Returns the FD associated with this record
   *
   * @return String the effective FD associated with this record
   *
   **/
   public String getFd()
   {
      return fdPath;
   }
   /**
   * indicates if we have an FD
   *
   * @return boolean true if we have an FD
   *
   **/
   public boolean hasFd()
   {
      boolean   z = false;

      if (fdPath != null)
         z = true;
      
      return z;
   }
   /**
   * sets the FD for this record
   **/
   public void setFd(String path)
   {
      fdPath = path;
   }
   /**
   * returns the record type of this record
   *
   * @return String if set the record type of this record; the empty string otherwise
   *
   **/
   public String getRecType()
   {
      if (recType != null)
         return recType;
      else
         return "";

   }
   /**
   * returns the byte array representing the value to which the record type is set
   *
   * @return byte[] representing the value of the Record Type Field that distinguishes
   *                this record from other records
   * @exception IllegalStateException if the value has not been set
   *
   **/
   public byte[] getValue()
   {
      if (value != null)
         return value;
      else
         throw new IllegalStateException("Error, value for Rectype has not been set");

   }
   /**
   * returns the Record Type Field that this record will use to distinguish itself
   * from multiple FDs defined in the record layout for a given dataset
   *
   * @return the RecType field; the empty string if not set
   *
   **/
   public String getRecTypeField()
   {
      if (recTypeField != null)
         return recTypeField;
      else
         return "";
   }
   /**
   * sets the record type value
   *
   **/
   public void setRecType(String recTypeValue)
   {
      recType = recTypeValue;
      setRecTypeOffset();
      // Both null and "" count as no record type.
      if (recType == null || recType.length() == 0)
         hasRecType = false;
      else
         hasRecType = true;
   }
   /**
   * sets the record type field and recomputes its offset
   *
   **/
   public void setRecTypeField(String recTypeFieldName)
   {
      recTypeField = recTypeFieldName;
      // The offset depends on recType, recTypeField and fields, so it is recomputed on every
      // change of the field name.
      setRecTypeOffset();
   }
   /**
   * returns whether this record has a record type specified or not
   *
   * @return boolean true if it has a recType set
   *
   **/
   public boolean hasRecType()
   {
      return hasRecType;
   }
   /**
   * return the offset into the record at which the field occurs
   *
   * @return int offset offset of the beginning of the field into the record
   * 
   */
   public int getRecTypeOffset()
   {
      return offset;
   }
   /**
    * Walks the fields, adding up their lengths until it reaches the record type field. If no field
    * matches, the offset ends up as the total record length.
    */
   private final void setRecTypeOffset()
   {
      if (recType == null || recTypeField == null)
      {
         hasRecType = false;
         offset = -1;
         return;
      }
      offset = 0;
      for (int i = 0; i < fields.length; i++)
      {
         if (fields[i].getName().equals(recTypeField))
            break;
         else
            offset += fields[i].getLength();
      }
   }
   /**
   * retrieves a legacy field associated with this record
   *
   * @param name the name of the legacy field to obtain
   * @return LegacyField the Legacy field requested
   *
   */
   public LegacyField getLegacyField(String name)
   {
      if (name == null)
         return null;

      for (int i = 0; i < fields.length; i++){
         if (fields[i].getName().equals(name))
            return(fields[i]);
       }

      return null;
   }
   /**
   * Method to check whether a record is mappable with this record.
   *
   * @return true if the parameter record can be mapped against this LegacyRecord
   * In the case of an unprefixed mapping there are no prefix fields so always returns true
   * In the case of a mapping with prefix fields / values, the bytes at the record type
   * offset are compared with the record type value
   * 
   */  
   public boolean isMappable(byte[] record)
   {
      IwByteBuffer ibb = new IwByteBuffer();
      
      if ( hasRecType() )
      {
         // Compare the record type bytes
         int offset = getRecTypeOffset();
         byte[] value = getValue();
         byte[] piece = new byte[value.length];
         
         // The bytes are read at the record type offset from the start of the array, with no
         // length check first.
         System.arraycopy(record, offset, piece, 0, value.length);
         
         int j = 0;  
         for (j = 0; j < value.length; j++)
            if (value[j] != piece[j]) 
               break;
         
         if (j != value.length)
            return false;
         else
            return true;
      }
      return true;
   }
    /**
   * Method to check whether a record is mappable with this record.
   *
   * @return true if the parameter record can be mapped against this LegacyRecord
   * In the case of an unprefixed mapping there are no prefix fields so always returns true
   * In the case of a mapping with prefix fields / values, the bytes at the record type
   * offset (relative to recordOffset) are compared with the record type value
   * 
   */  
   public boolean isMappable(byte[] record, int recordOffset)
   {
      IwByteBuffer ibb = new IwByteBuffer();
      
      if ( hasRecType() )
      {
         // Compare the record type bytes
         int offset = getRecTypeOffset();
         byte[] value = getValue();
         byte[] piece = new byte[value.length];
         
         // Returns false rather than reading past the end of the array when the record is shorter
         // than offset plus value length.
         if ( (offset+recordOffset+value.length) > record.length)
            return false;
         
         // The record type offset is relative to recordOffset, so a record embedded in a larger
         // buffer can be tested in place.
         System.arraycopy(record, offset+recordOffset, piece, 0, value.length);
         
         int j = 0;  
         for (j = 0; j < value.length; j++)
            if (value[j] != piece[j]) 
               break;
         
         if (j != value.length)
            return false;
         else
            return true;
      }
      return true;
   }
   /**
    * Rebuilds the comparison bytes through the given converter. The value stays null when no
    * record type is set, so a later getValue() call then throws.
    */
   public void setRecTypeValue(LegacyFieldConverter converter)
   {
      value = null;
      if (!hasRecType)
         return;

      LegacyField  typeField = getLegacyField(recTypeField);
      
      value = converter.toBytes(typeField, recType);
   }

   private final void clearState()
   {
      fdPath = null;
      recType = null;
      recTypeField = null;
    }

   /**
    * Builds an unnested record holding one field named "message" of len bytes and type 6.
    */
   public LegacyRecord(int len)
   {
      clearState();

      fields = new LegacyField[1];
      fields[0] = new LegacyField("message", len, 6);
      offset = -1;
   }
   /**
    * Same as LegacyRecord(int) with a fixed length of 80.
    */
   public LegacyRecord()
   {
      clearState();

      fields = new LegacyField[1];
      fields[0] = new LegacyField("message", 80, 6);
      offset = -1;
   }
   /**
    * The list must hold only LegacyField elements; any other element makes the cast throw
    * ClassCastException.
    */
   public LegacyRecord(ArrayList   fldList)
   {
      clearState();
      fields = new LegacyField[fldList.size()];
      for (int  i = 0; i < fldList.size(); i++)
         fields[i] = (LegacyField)fldList.get(i);
         
      offset = -1;
   }
   /**
   * Constructs a LegacyRecord from a Cobol FD
   * 
   * @param path the FD in use
   * @param type the Record Value to match against the FD
   * @param recTypeField the Name of the field used to map records; note this field
   *        must occur at the same offset within the record in all records to 
   *        be mapped in this fashion, else no mapping can occur
   *
   * @exception IllegalArgumentException if the FD is not found or cannot be parsed,
   *            or the record type field and value are inconsistent
   * 
   */  
   public LegacyRecord(String path, String type, String recTypeField)
   {
      clearState();

      IwByteBuffer ibb = new IwByteBuffer();

      // An empty path leaves fdPath null.
      if (path != null && path.length() != 0)
         fdPath = path;
         
      recType = type;
      this.recTypeField = recTypeField;

      // Throw exception if FD is not found 
      File fdFile = new File(fdPath);
      if ( !fdFile.isFile() )
      {
         throw new IllegalArgumentException("Input Cobol FD is not found: " + fdPath);
      }
      
      FDParser       parser = new FDParser();
      
      try
      {
         // Any ParseException is rethrown as an IllegalArgumentException that carries the source,
         // card and error text.
         parser.parse(path);
      }
      catch (ParseException e)
      {
         throw new IllegalArgumentException("Error Parsing: "+e.source+", card: "+e.card+", error is: "+e.error);
      }
      
      fields = parser.getFields();

      // The named record type field must exist among the parsed fields.
      if (recTypeField != null && recTypeField.length() != 0 && getFieldIndex(recTypeField) == -1)
         throw new IllegalArgumentException("Field " + recTypeField + " not found in FD");

      LegacyField recTypeLegacyField = getLegacyField(this.recTypeField);
      if (recTypeLegacyField != null && recType != null && recTypeLegacyField.getLength() < recType.length())
         throw new IllegalArgumentException("Value length must be less than field length");


      // A field and a value must be given together; giving only one of them is rejected here or by
      // the next check.
      if ((this.recTypeField != null && this.recTypeField.length() != 0) &&
                  (recType == null || recType.length() == 0))
         throw new IllegalArgumentException("If FD field is specified, Field Value must be specified");

      if ((recType != null && recType.length() != 0) &&
                  (this.recTypeField == null || this.recTypeField.length() == 0))
         throw new IllegalArgumentException("Please specify a field for this Value");

      hasRecType = false;
      if ((this.recTypeField != null && this.recTypeField.length() != 0) &&
                  (recType != null && recType.length() != 0))
         hasRecType = true;
      
      if ( hasRecType() )
      {
         LegacyField typeField = getLegacyField(this.recTypeField);
         int type2 = typeField.getType();
         
         // 1: integer, 2: float, 6: character data
         switch ( type2 )
         {
            case 1:
               try
               {
                  // Integers are written through IwByteBuffer.writeInt, so value holds that
                  // buffer's encoding of the number.
                  int i = Integer.parseInt(recType);
                  ibb.writeInt(i);
                  value = ibb.toByteArray();
               }
               catch (NumberFormatException nfe)
               {
                  throw new IllegalArgumentException("Value input is illegal for integer field");
               }
               break;

            case 2:
               try
               {
                  float   i = Float.parseFloat(recType);
                  ibb.writeFloat(i);
                  value = ibb.toByteArray();
               }
               catch (NumberFormatException nfe)
               {
                  throw new IllegalArgumentException("Value input is illegal for float field");
               }
               break;

            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 24:
            case 25:
               throw new IllegalArgumentException("Data Type is not supported yet");

            // Character values are encoded in code page Cp500, which is EBCDIC.
            case 6:
               try
               {
                  value = recType.getBytes("Cp500");
               }
               catch (UnsupportedEncodingException uee)
               {
                  throw new IllegalArgumentException("Unable to convert character data to Ascii");
               }
               break;
         }
         
         // The offset can only be computed now that fields, recType and recTypeField are all set.
         setRecTypeOffset();
      }
      else
      {
         offset = -1;
      }
   }
}
