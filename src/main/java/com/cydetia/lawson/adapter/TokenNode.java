/*
 * Represents one token as a leaf message node and serves its schema, metadata and property XML.
 * Each of these is built once from the screen form that lazyGetForm fetches through logan, then
 * kept in its own field, so later calls return the stored string. The location is the system's
 * location, a slash and the token name cut at the first space.
 */
package com.cydetia.lawson.adapter;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.lawson.api.ILogan;
import com.cydetia.lawson.api.IScreenForm;

/**
 * The class <code>TokenNode</code> represents
 * the Lawson Token Name file.
 *
 */
public class TokenNode implements IServiceNode {

  public IDesignNode[] children() {
    return new IDesignNode[0];
  }

  public String location() {
    return new StringBuffer()
               .append(system.location())
               .append('/')
               .append(location)
               .toString();
  }

  /**
   * requestSchema and responseSchema share typesSchema, so both return the same XSD, and whichever
   * runs first fills it.
   */
  public String requestSchema() {
    if (typesSchema == null) {
      lazyGetForm();
      this.typesSchema = this.screenForm.toXSD();
    }
    return typesSchema;
  }

  public String requestRoot() {
    return "iwaylawson";
  }

  public String responseSchema() {
    if (typesSchema == null) {
      lazyGetForm();
      this.typesSchema = this.screenForm.toXSD();
    }
    return typesSchema;
  }

  public String responseRoot() {
    return "iwaylawson";
  }


  public String metadata() {
    if (metadata == null) {
      lazyGetForm();
      // buildXML reads name() and location() back from this node for the message element's
      // attributes.
      this.metadata = MetadataBuilder.buildXML(this,this.screenForm);
    }
    return this.metadata;
  }


  public String name() {
    return name;
  }
  
  public String properties() {
    if (properties == null) {
      lazyGetForm();
      final String title = this.screenForm.getTitle();
      final String productLine = this.screenForm.getProductLine();
      final String system = this.screenForm.getSystem();
      final String type = this.screenForm.getProgramType();
      // Four entries in a fixed order: title, product line, system and program type, all typed
      // string; the header carries the form's name as iwaf.description.
      PropertiesBuilder.Property[] property = new PropertiesBuilder.Property[4];
      property[0]=PropertiesBuilder.propertyFactory("Title","string",title);
      property[1]=PropertiesBuilder.propertyFactory("Product Line","string",productLine);
      property[2]=PropertiesBuilder.propertyFactory("System","string",system);
      property[3]=PropertiesBuilder.propertyFactory("Type","string",type);
      StringBuffer sb = new StringBuffer();
      sb.append(PropertiesBuilder.buildHeader(screenForm.getName()));
      sb.append(PropertiesBuilder.buildComplex("Screen Form",property));
      sb.append(PropertiesBuilder.buildFooter());
      this.properties = sb.toString();
    }
    return this.properties;
  }
  
  public NodeKind kind() {
    return NodeKind.MESSAGE;
  }

  /**
   * The product name and the token name are both cut at the first space before the lookup; for
   * example, product "PROD1 Test" and token "AP10.1 Invoice" ask for PROD1 and AP10.1. The form is
   * fetched once and reused.
   */
  private final void lazyGetForm() {
    if (screenForm == null) {
      String productLine = product.name();
      int prIdx = productLine.indexOf(' ');
      if (prIdx != -1) {
        productLine = productLine.substring(0,prIdx);
      }
      String token = name;
      int tkIdx = token.indexOf(' ');
      if (tkIdx != -1) {
        token = token.substring(0,tkIdx);
      }
      screenForm = logan.getScreenForm(productLine,token);
    }
  }

  public TokenNode(String name, IDesignNode product, IDesignNode system,ILogan logan) {
    this.name = name;
    this.product = product;
    this.system = system;
    this.logan = logan;
    final int idxSpace = name.indexOf(' ');
    if (idxSpace != -1) {
      this.location = name.substring(0,idxSpace);
    }
    else {
      this.location = name;
    }
  }
  
  private IDesignNode product;
  private IDesignNode system;
  private String name;
  private String location;
  private ILogan logan;
  private IScreenForm screenForm;
  private String metadata;
  private String properties;
  private String typesSchema;
  
}
