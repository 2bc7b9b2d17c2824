package com.cydetia.adapters.util.properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**  This class contains all of the applicaton properties in both simple, complex,
   and collection form.  Simple property values are accessed by the name created
   when the simple property was created.  i.e. iwaf, <prop1>, etc.  Complex
   properties are accessed first by its name, and then by names of its children
   previously defined when the complex properties were written to the Properties
   class.  Collection values are accessed by column, in the order they are
   defined in a collection; the column order, and row order within a column
   remain fixed for all of the children in a collection.
*/
public class Properties
  {
      /**
       * Small demo that builds two simple-form, two complex and one three-by-three collection
       * entry, then prints the result.
       */
      public static void main(String[] args)
        {
            Properties p = new Properties();
            p.addSimpleProperty("iwaf.description", "string", "testing");
            ComplexProperty complex = p.addComplexProperty("complex1");
            complex.setDescription("complex1 description");
            complex.addSimpleProperty("c11", "string", "c11testing");
            complex.addSimpleProperty("c12", "string", "c12testing");
            complex = p.addComplexProperty("complex2");
            complex.addSimpleProperty("c21", "string", "c21testing");
            complex.addSimpleProperty("c22", "string", "c22testing");

            // now create a collection.
            Collection collection = p.addCollection("collection1");
            collection.setDescription("c1 description");
            collection.addColumn("col1", "string");
            collection.addColumn("col2", "string");
            collection.addColumn("col3", "string");
            collection.addRow( new String[] {"r1c1", "r1c2", "r1c3"});
            collection.addRow( new String[] {"r2c1", "r2c2", "r2c3"});
            collection.addRow( new String[] {"r3c1", "r3c2", "r3c3"});
            System.out.println(p.toString());
        }

      /**
       * Each kind keeps a list for definition order and a map for lookup by name; every add method
       * updates both.
       */
      public Properties()
        {
          simpleList = new ArrayList();
          simpleNames = new HashMap();
          complexList = new ArrayList();
          complexNames = new HashMap();
          collectionNames = new HashMap();
          collectionList = new ArrayList();
        }

      /**
       * This method encodes a string for XML that has the following characters
       * mapped to XML structures.
       */
      public static String encode2XML(String value)
        {
          if (value == null)
            return value;
          final StringBuffer sb = new StringBuffer(40);
          for (int i = 0; i < value.length(); i++)
            {
              final char c = value.charAt(i);
              switch (c)
                {
                  case '<' : { sb.append("&lt;"); break; }
                  case '>' : { sb.append("&gt;"); break; }
                  case '&' : { sb.append("&amp;"); break; }
                  case '\'' : { sb.append("&apos;"); break; }
                  case '"' : { sb.append("&quot;"); break; }
                  default : { sb.append(c); break; }
                }
            }
          return sb.toString();
        }

    private Map simpleNames;
    private List simpleList;
    private Map complexNames;
    private List complexList;
    private Map collectionNames;
    private List collectionList;

    /**
     * Method creates a simple property with the given value and adds it.
     */
    public SimpleProperty addSimpleProperty( String name
                                           , String type
                                           , String value)
      {
       SimpleProperty simple = new SimpleProperty(name, type, value);
         addSimpleProperty(simple);
        return simple;
      }

    /**
     * Method adds a simple property object to the properties class.
     * @param simple simple property object.
     */
    void addSimpleProperty(SimpleProperty simple)
      {
          // With a duplicate name, the list keeps both entries but the map points only to the
          // later one. Name listings and toXML then show both, while lookups return the later one.
          simpleList.add(simple);
          simpleNames.put(simple.getName(), simple);
      }

    /**
     * Method adds a complex property to the list of complex properties.
     * @param name complex property name.
     */
    public ComplexProperty addComplexProperty(String name)
      {
        final ComplexProperty complex = new ComplexProperty(name);
        complexList.add(complex);
        complexNames.put(complex.getName(), complex);
        return complex;
       }

    /**
     * Method adds a complex property to the list of complex properties.
     * @param complex complex property.
     */
    void addComplexProperty(ComplexProperty complex)
      {
        complexList.add(complex);
        complexNames.put(complex.getName(), complex);
      }

    public Collection addCollection(String name)
      {
        final Collection collection = new Collection(name);
        collectionList.add(collection);
        collectionNames.put(collection.getName(), collection);
        return collection;
      }

    /**
     * Method adds a collection object to the properties class.
     * @param collection collection to be added.
     */
    void addCollection(Collection collection)
      {
        collectionList.add(collection);
        collectionNames.put(collection.getName(), collection);
      }

    /**
     * Method returns an array of simple property names.
     * @return an array of simple property names.
     */
    public String[] getSimplePropertyNames()
    {
      final List name = new ArrayList();
      for (Iterator i = simpleList.iterator(); i.hasNext();)
      {
        final SimpleProperty simple = (SimpleProperty) i.next();
        name.add(simple.getName());
      }
      return (String[]) name.toArray(new String[]{});
    }

    /**
     * Method returns the value of a simple property.
     * @param name simple property name whose value is desired.
     * @return simple property value.
     * @throws IllegalArgumentException if the property name was not found.
     */
    public String getSimplePropertyValue(String name)
    {
      final SimpleProperty simple = (SimpleProperty) simpleNames.get(name);
      if (simple == null)
        throw new IllegalArgumentException("simpleProperty name '"
            + name + "' not found.");
      return simple.getValue();
    }

    /**
     * Method returns an array of complex property names.
     * @return an array of complex property names.
     */
    public String[] getComplexPropertyNames()
      {
        final List name = new ArrayList();
        for (Iterator i = complexList.iterator(); i.hasNext();)
          {
            final ComplexProperty complex = (ComplexProperty) i.next();
            name.add(complex.getName());
          }
        return (String[]) name.toArray(new String[]{});
      }

    /**
     * Finds the named complex object in the map, throws an exception if a complex
     * object is not found.
     * @param name name of the complex property whose object is wanted.
     * @return complex property object.
     */
    private final ComplexProperty getComplexProperty(String name)
      {
        final ComplexProperty complex = (ComplexProperty) complexNames.get(name);
        if (complex == null)
          throw new IllegalArgumentException("complexProperty name '"
              + name + "' not found.");
        return complex;
      }

    /**
     * Method returns an array of the children of the specified complex property
     * @param name complex property name whose children is wanted.
     * @return an array of complex property children.
     * @throws IllegalArgumentException if the complex property was not found.
     */
    public String[] getComplexPropertyChildren(String name)
      {
        final ComplexProperty complex = getComplexProperty(name);
        return complex.getSimplePropertiesNames();
      }

    /**
     * Method returns the value of the specified complex property's child.
     * @param complexName child's parent.
     * @param name child name of the desired value.
     * @return value of the specified child under the specified parent's complex property.
     */
    public String getSimplePropertyValue(String complexName, String name)
      {
        final ComplexProperty complex = getComplexProperty(complexName);
        return complex.getSimplePropertyValue(name);
      }

    /**
     * Method returns an array of collection names.
     * @return an array of collection names.
     */
    public String[] getCollectionNames()
      {
        final List name = new ArrayList();
        for (Iterator i = collectionList.iterator(); i.hasNext();)
          {
            final Collection collection = (Collection) i.next();
            name.add(collection.getName());
          }
        return (String[]) name.toArray(new String[]{});
      }

    /**
     * Finds the named Collection in the map, throws an exception if the
     * collection is not found.
     * @param name name of the collection whose object is wanted.
     * @return Collection object.
     */
    private final Collection getCollection(String name)
      {
        final Collection collection = (Collection) collectionNames.get(name);
        if (collection == null)
          throw new IllegalArgumentException("Collection name '"
              + name + "' not found.");
        return collection;
      }

    /**
     * Method returns an array of collection's column names.
     * @throws IllegalArgumentException if the collection was not found.
     */
    public String[] getCollectionColumns(String name)
      {
        final Collection collection = getCollection(name);
        return collection.getColumnNames();
      }

    /**
     * Method returns an array of collection's column field values.
     * @throws IllegalArgumentException if the collection was not found.
     */
    public String[] getCollectionColumnValues( String collectionName
                                             , String name)
      {
        final Collection collection = getCollection(collectionName);
        return collection.getColumnValues(name);
      }

    /**
     * Method returns all of the collection rows.
     * @throws IllegalArgumentException
     */
     String[][] getCollectionRows(String name)
       {
         final Collection collection = getCollection(name);
         return collection.getRows();
       }

    /**
     * Writes simple properties, then complex ones, then collections. Each child starts with its
     * own line break, so one more is added before the closing tag.
     */
    public String toXML()
      {
        final StringBuffer sb = new StringBuffer("<properties>");
        for (Iterator i = simpleList.iterator(); i.hasNext();)
          {
            final SimpleProperty simple = (SimpleProperty) i.next();
            sb.append(simple.toXML());
          }
        for (Iterator i = complexList.iterator(); i.hasNext();)
          {
            final ComplexProperty complex = (ComplexProperty) i.next();
            sb.append(complex.toXML());
          }
        for (Iterator i = collectionList.iterator(); i.hasNext();)
          {
            final Collection collection = (Collection) i.next();
            sb.append(collection.toXML());
          }
        sb.append(XMLProperties.NEWLINE);
        sb.append("</properties>");
        return sb.toString();
      }
  }
