/*
 * Models one component or scroll level as a tree of collections, each holding keys, find keys,
 * properties and child collections, and renders that tree as XML request templates and XML Schema
 * text. A node whose scroll level is -1 acts as the root: its generators emit the outer wrapper,
 * the component and key parts and the shared attribute groups, then recurse into child
 * collections. Child collections emit only their own element, their properties and their own
 * children. The schema methods wrap the root's element output in a schema element that binds the
 * ci prefix used by the children's attribute group references. The class also acts as a design
 * tree node, with a location path built from the parent that children() assigns.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PSoftCollection implements Serializable, IDesignNode {
	/**
	 * Key objects whose getKey() values become the key elements of the root's request template and
	 * the allowed values of the input schema's key name attribute.
	 */
	private List keys;
	/**
	 * Find keys are not written into the request template; a non-empty list adds the find perform
	 * value to the input schema and a record element to the output schema, both only at the root.
	 */
	private List findKeys;
	private List props;
	/**
	 * Child PSoftCollection nodes, walked recursively by every generator and exposed through
	 * children().
	 */
	private List collections;
	
	/**
	 * At the root, this value is written as the text of the component element in the request
	 * template.
	 */
	String parentName;
	// -1 marks the top-level component; other values are scroll levels
	int scrollLevel;
	/**
	 * Used as the element name when this node is a child collection, and as the last step of
	 * location().
	 */
	String itemName;
	
	/**
	 * Stays null until setParent is called, so location() needs it to be set first.
	 */
	private IDesignNode parent;
	/**
	 * Caches the array built by children() once it is non-empty; it is reset only by init().
	 */
	private IDesignNode[] children;
	
	public String getName() {
		return itemName;
	}
	
	public List getKeys() {
		return keys;
	}
	
	public List getProperties() {
		return props;
	}
	
	public List getCollections() {
		return collections;
	}
	
	/**
	 * Duplicates are skipped using the list's contains check, which relies on PSoftKey's equals.
	 * Properties and collections are added without this check.
	 */
	public void addPSoftKey(PSoftKey key) {
		if(!keys.contains(key))
			keys.add(key);
	}
	
	public void addPSoftFindKey(PSoftKey key) {
		if(!findKeys.contains(key))
			findKeys.add(key);
	}
	
	public void addPSoftProperty(PSoftProperty prop) {
		props.add(prop);
	}
	
	public void addPSoftCollection(PSoftCollection collection) {
		collections.add(collection);
	}
	
	/**
	 * Example: a root with parentName C, one key K and one property P, and no children, gives
	 * <PS8><component>C</component><key name="K"/><P/></PS8>. Keys appear only at the root; a
	 * child collection writes only its properties and its nested collections.
	 */
	public String getRequestTemplate() {
		StringBuffer sb = new StringBuffer();
		if(scrollLevel == -1) {
			sb.append("<PS8>");
			sb.append(new StringBuffer("<component>").append(parentName).append("</component>").toString());
			
			for(int i=0; i<keys.size(); i++) {
				PSoftKey psoftKey = (PSoftKey)keys.get(i);
				sb.append(new StringBuffer("<key name=\"").append(psoftKey.getKey()).append("\"/>").toString());
			}
			
			for(int i=0; i<props.size(); i++) {
				PSoftProperty psoftProp = (PSoftProperty)props.get(i);
				sb.append(new StringBuffer("<").append(psoftProp.itemName).append("/>").toString());
			}
			
			for(int i=0; i<collections.size(); i++) {
				PSoftCollection psoftCollection = (PSoftCollection)collections.get(i);
				sb.append(psoftCollection.getRequestTemplate());
			}
			
			sb.append("</PS8>");
		}else {
			// A child collection becomes an element named after itemName with isCollection="yes",
			// so nested rows can be told apart from plain property elements.
			sb.append(new StringBuffer("<").append(itemName).append(" isCollection=\"yes\">").toString());
			
			for(int i=0; i<props.size(); i++) {
				PSoftProperty psoftProp = (PSoftProperty)props.get(i);
				sb.append(new StringBuffer("<").append(psoftProp.itemName).append("/>").toString());
			}
			
			for(int i=0; i<collections.size(); i++) {
				PSoftCollection psoftCollection = (PSoftCollection)collections.get(i);
				sb.append(psoftCollection.getRequestTemplate());
			}
			
			sb.append(new StringBuffer("</").append(itemName).append('>').toString());
		}
		return sb.toString();
	}
	
	/**
	 * The root branch defines the FieldAttrIn attribute group and the child branch refers to it as
	 * ci:FieldAttrIn. A child's output is therefore valid only inside a schema that also contains
	 * the root's output and binds the ci prefix, as getInputSchema does.
	 */
	public String getInputElement() {
		StringBuffer sb = new StringBuffer();
		
		if(scrollLevel == -1) {
			sb.append("<xsd:element name=\"PS8\">");
			sb.append("<xsd:complexType>");
			sb.append("<xsd:sequence>");
			
			sb.append("<xsd:element name=\"component\">");
			sb.append("<xsd:complexType>");
			sb.append("<xsd:simpleContent>");
			sb.append("<xsd:extension base=\"xsd:string\">");
			sb.append("<xsd:attribute name=\"perform\" use=\"optional\" default=\"browse\">");
			sb.append("<xsd:simpleType>");
			sb.append("<xsd:restriction base=\"xsd:string\">");
			sb.append("<xsd:enumeration value=\"browse\"/>");
			sb.append("<xsd:enumeration value=\"insert\"/>");
			sb.append("<xsd:enumeration value=\"update\"/>");
			// The find value is offered only when at least one find key was added.
			if(findKeys.size() > 0)
				sb.append("<xsd:enumeration value=\"find\"/>");
			sb.append("</xsd:restriction>");
			sb.append("</xsd:simpleType>");
			sb.append("</xsd:attribute>");
			sb.append("</xsd:extension>");
			sb.append("</xsd:simpleContent>");
			sb.append("</xsd:complexType>");
			sb.append("</xsd:element>");
			
			sb.append("<xsd:element name=\"key\" minOccurs=\"0\" maxOccurs=\"unbounded\">");
			sb.append("<xsd:complexType>");
			sb.append("<xsd:simpleContent>");
			sb.append("<xsd:extension base=\"xsd:string\">");
			sb.append("<xsd:attribute name=\"name\" use=\"required\">");
			sb.append("<xsd:simpleType>");
			sb.append("<xsd:restriction base=\"xsd:string\">");
			// One enumeration per key. With no keys, the restriction has no enumeration entries.
			for(int i=0; i<keys.size(); i++) {
				PSoftKey psoftKey = (PSoftKey)keys.get(i);
				sb.append(new StringBuffer("<xsd:enumeration value=\"").append(psoftKey.getKey()).append("\"/>").toString());
			}
			sb.append("</xsd:restriction>");
			sb.append("</xsd:simpleType>");
			sb.append("</xsd:attribute>");
			sb.append("</xsd:extension>");
			sb.append("</xsd:simpleContent>");
			sb.append("</xsd:complexType>");
			sb.append("</xsd:element>");
			
			for(int i=0; i<props.size(); i++) {
				PSoftProperty psoftProp = (PSoftProperty)props.get(i);
				sb.append(new StringBuffer("<xsd:element name=\"").append(psoftProp.itemName).append("\" type=\"xsd:string\" minOccurs=\"0\"/>").toString());
			}
			for(int i=0; i<collections.size(); i++) {
				PSoftCollection psoftCollection = (PSoftCollection)collections.get(i);
				sb.append(psoftCollection.getInputElement());
			}
			
			sb.append("</xsd:sequence>");
			sb.append("</xsd:complexType>");
			sb.append("</xsd:element>");

			sb.append("<xsd:attributeGroup name=\"FieldAttrIn\">");
			sb.append("<xsd:attribute name=\"isCollection\" type=\"xsd:string\" use=\"optional\" default=\"yes\"/>");
			sb.append("<xsd:attribute name=\"row\" type=\"xsd:int\" use=\"optional\" default=\"1\"/>");
			sb.append("<xsd:attribute name=\"action\" use=\"optional\" default=\"update\">");
			sb.append("<xsd:simpleType>");
			sb.append("<xsd:restriction base=\"xsd:string\">");
			sb.append("<xsd:enumeration value=\"update\"/>");
			sb.append("<xsd:enumeration value=\"delete\"/>");
			sb.append("<xsd:enumeration value=\"insert\"/>");
			sb.append("</xsd:restriction>");
			sb.append("</xsd:simpleType>");
			sb.append("</xsd:attribute>");
			sb.append("</xsd:attributeGroup>");
		}else {
			// Every property element is optional (minOccurs 0), and each child collection may
			// repeat without limit.
			sb.append(new StringBuffer("<xsd:element name=\"").append(itemName).append("\" minOccurs=\"0\" maxOccurs=\"unbounded\">").toString());
			sb.append("<xsd:complexType>");
			sb.append("<xsd:sequence>");
			
			for(int i=0; i<props.size(); i++) {
				PSoftProperty psoftProp = (PSoftProperty)props.get(i);
				sb.append(new StringBuffer("<xsd:element name=\"").append(psoftProp.itemName).append("\" type=\"xsd:string\" minOccurs=\"0\"/>").toString());
			}
			for(int i=0; i<collections.size(); i++) {
				PSoftCollection psoftCollection = (PSoftCollection)collections.get(i);
				sb.append(psoftCollection.getInputElement());
			}
			
			sb.append("</xsd:sequence>");
			
			sb.append("<xsd:attributeGroup ref=\"ci:FieldAttrIn\"/>");
			sb.append("</xsd:complexType>");
			sb.append("</xsd:element>");
		}
		return sb.toString();
	}
	
	/**
	 * Only a root node produces a complete schema here, because the ci:FieldAttrIn reference in
	 * children needs the attribute group that only the root branch writes.
	 */
	public String getInputSchema() {
		StringBuffer sb = new StringBuffer();
		sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:melnero:adapter:drarirex:ci\" xmlns:ci=\"urn:melnero:adapter:drarirex:ci\" elementFormDefault=\"unqualified\">");
		sb.append(getInputElement());
		sb.append("</xsd:schema>");
		return sb.toString();
	}
	
	/**
	 * Mirrors getInputElement. The root wraps properties and child collections in an optional
	 * result element, then adds error, done and, when find keys exist, a repeatable record element
	 * with one string child per find key.
	 */
	public String getOutputElement() {
		StringBuffer sb = new StringBuffer();
		
		if(scrollLevel == -1) {
			sb.append("<xsd:element name=\"PS8\">");
			sb.append("<xsd:complexType>");
			sb.append("<xsd:sequence>");	
			sb.append("<xsd:element name=\"result\" minOccurs=\"0\">");
			sb.append("<xsd:complexType>");
			sb.append("<xsd:sequence>");
			for(int i= 0;i<props.size();i++) {
				PSoftProperty psoftProp = (PSoftProperty)props.get(i);
				sb.append(new StringBuffer("<xsd:element name=\"").append(psoftProp.itemName).append("\" type=\"xsd:string\" minOccurs=\"0\"/>").toString());
			}
			for(int i=0; i<collections.size(); i++) {
				PSoftCollection psoftCollection = (PSoftCollection)collections.get(i);
				sb.append(psoftCollection.getOutputElement());
			}
			sb.append("</xsd:sequence>");
			sb.append("</xsd:complexType>");
			sb.append("</xsd:element>");
			
			sb.append("<xsd:element name=\"error\" type=\"xsd:string\" minOccurs=\"0\"/>");
			sb.append("<xsd:element name=\"done\" type=\"xsd:string\" minOccurs=\"0\"/>");
			
			if(findKeys.size() > 0) {
				sb.append("<xsd:element name=\"record\" minOccurs=\"0\" maxOccurs=\"unbounded\">");
				sb.append("<xsd:complexType>");
				sb.append("<xsd:sequence>");
				for(int i=0; i<findKeys.size(); i++) {
					PSoftKey psoftKey = (PSoftKey)findKeys.get(i);
					sb.append(new StringBuffer("<xsd:element name=\"").append(psoftKey.getKey()).append("\" type=\"xsd:string\" minOccurs=\"0\"/>").toString());
				}
				sb.append("</xsd:sequence>");
				sb.append("</xsd:complexType>");
				sb.append("</xsd:element>");
			}
			
			sb.append("</xsd:sequence>");
			sb.append("</xsd:complexType>");
			sb.append("</xsd:element>");
		
			// Child elements refer to this group as ci:FieldAttrOut, so it has to be written once
			// at the root.
			sb.append("<xsd:attributeGroup name=\"FieldAttrOut\">");
			sb.append("<xsd:attribute name=\"row\" type=\"xsd:int\" use=\"optional\" default=\"1\"/>");
			sb.append("</xsd:attributeGroup>");
		}else {
			sb.append(new StringBuffer("<xsd:element name=\"").append(itemName).append("\" minOccurs=\"0\" maxOccurs=\"unbounded\">").toString());
			sb.append("<xsd:complexType>");
			sb.append("<xsd:sequence>");
			
			for(int i=0; i<props.size(); i++) {
				PSoftProperty psoftProp = (PSoftProperty)props.get(i);
				sb.append(new StringBuffer("<xsd:element name=\"").append(psoftProp.itemName).append("\" type=\"xsd:string\" minOccurs=\"0\"/>").toString());
			}
			for(int i=0; i<collections.size(); i++) {
				PSoftCollection psoftCollection = (PSoftCollection)collections.get(i);
				sb.append(psoftCollection.getOutputElement());
			}
			
			sb.append("</xsd:sequence>");
			
			sb.append("<xsd:attributeGroup ref=\"ci:FieldAttrOut\"/>");
			sb.append("</xsd:complexType>");
			sb.append("</xsd:element>");
		}
		return sb.toString();
	}
	
	public String getOutputSchema() {
		StringBuffer sb = new StringBuffer();
		sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:melnero:adapter:drarirex:ci\" xmlns:ci=\"urn:melnero:adapter:drarirex:ci\" elementFormDefault=\"unqualified\">");
		sb.append(getOutputElement());
		sb.append("</xsd:schema>");
		return sb.toString();
	}
	
	/**
	 * Builds the path by recursing through parent.location() and appending /itemName. Example: a
	 * parent at /A and a node named B give /A/B.
	 */
	public String location() {
		return new StringBuffer().append(parent.location()).append('/').append(itemName).toString();
	}
	
	public String name() {
		return itemName;
	}
	
	/**
	 * Builds six parallel column elements with one field per property, in list order, so field i
	 * in every column describes property i. The columns are returned in a different order from the
	 * one they are built in: name, type, scroll level, parent, record, field. Only this node's own
	 * properties are listed, not those of child collections.
	 */
	private final String getItems() {
		StringBuffer parentNames = new StringBuffer();
		parentNames.append("<column name=\"Parent Name\" description=\"Parent Name\" type=\"string\">");
		
		StringBuffer recordNames = new StringBuffer();
		recordNames.append("<column name=\"Record Name\" description=\"Record Name\" type=\"string\">");
		
		StringBuffer fieldNames = new StringBuffer();
		fieldNames.append("<column name=\"Field Name\" description=\"Field Name\" type=\"string\">");
		
		StringBuffer itemNames = new StringBuffer();
		itemNames.append("<column name=\"Name\" description=\"Name\" type=\"string\">");
		
		StringBuffer levels = new StringBuffer();
		levels.append("<column name=\"Scroll Level\" description=\"Scroll Level\" type=\"int\">");
		
		StringBuffer types = new StringBuffer();
		types.append("<column name=\"Type\" description=\"Type\" type=\"string\">");
		
		for(int i=0; i<props.size(); i++) {
			PSoftProperty sf = (PSoftProperty)props.get(i);
			itemNames.append(new StringBuffer("<field>").append(sf.itemName).append("</field>").toString());
			fieldNames.append(new StringBuffer("<field>").append(sf.fieldName).append("</field>").toString());
			recordNames.append(new StringBuffer("<field>").append(sf.recordName).append("</field>").toString());
			parentNames.append(new StringBuffer("<field>").append(sf.parentName).append("</field>").toString());
			levels.append(new StringBuffer("<field>").append(sf.scrollLevel).append("</field>").toString());
			// The stored fieldType is turned into a type label by a static lookup before it is
			// written.
			types.append(new StringBuffer("<field>").append(DrariRexAdapter.getFieldType(sf.fieldType)).append("</field>").toString());
		}
		parentNames.append("</column>");
		recordNames.append("</column>");
		fieldNames.append("</column>");
		itemNames.append("</column>");
		levels.append("</column>");
		types.append("</column>");
		
		return new StringBuffer().append(itemNames.toString()).append(types.toString()).append(levels.toString()).append(parentNames.toString()).append(recordNames.toString()).append(fieldNames.toString()).toString();
	}
	
	/**
	 * Wraps the description property and a collection named "Collection " plus itemName around the
	 * column data from getItems().
	 */
	public String properties() {
		return new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\"><simpleProperty type=\"string\" name=\"").append(DrariRexAdapter.IWAF_DESC_LABEL).append("\">").append(DrariRexAdapter.IWAF_DESC_VALUE).append("</simpleProperty><collection name=\"Collection ").append(itemName).append("\" description=\"\">").append(getItems()).append("</collection></properties>").toString();
	}
	
	public void setParent(IDesignNode parent) {
		this.parent = parent;
	}
	
	/**
	 * Sets this node as the parent of each child before returning it, which is what lets the
	 * children's location() work. Collections added after a non-empty array has been cached do not
	 * show up in later calls.
	 */
	public IDesignNode[] children() {
		if(children != null)
			return children;
		
		List list = new ArrayList();
		
		if(collections.size() > 0) {
			for(int i = 0; i< collections.size(); i++) {
				PSoftCollection pcollection = (PSoftCollection)collections.get(i);
				pcollection.setParent(this);
				list.add(pcollection);
			}
		}
		
		if(list.size() > 0) {
			int size = list.size();
			children = new IDesignNode[size];
			for(int i = 0; i<size; i++) {
				children[i] = (IDesignNode)list.get(i);
			}
			return children;
		}
		// With no children nothing is cached, so each call returns a new empty array.
		return new IDesignNode[0];
	}
	
	public NodeKind kind() {
		return NodeKind.TYPE;
	}
	
	/**
	 * Called by the constructor before any field is set, so the add methods and generators always
	 * find non-null lists.
	 */
	private final void init() {
		keys = new ArrayList();
		findKeys = new ArrayList();
		props = new ArrayList();
		collections = new ArrayList();		
		children = null;
	}
	
	/**
	 * level should be -1 for the root component; any other value makes this node render as a
	 * nested collection.
	 */
	public PSoftCollection(String item, int level, String parent) {
		init();
		itemName = item;
		scrollLevel = level;
		parentName = parent;
	}

}
