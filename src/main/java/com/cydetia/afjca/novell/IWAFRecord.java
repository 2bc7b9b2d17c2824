/*
 * Record that also acts as an IDocument by forwarding every document call to a wrapped IDocument.
 * When no document is wrapped, getters return null and setters do nothing. The no-document and
 * name-only constructors start with an empty XmlDocument, while the others wrap whatever is passed
 * in, which may be null. IWAFInteraction reads and replaces the wrapped document through
 * getIDocument and setIDocument.
 */
package com.cydetia.afjca.novell;

import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.idom.XmlDocument;

import java.io.InputStream;

import javax.resource.cci.Record;

/**
 * IWAFRecord is a supported record type as defined in JCA specification.
 * It is a wrapper of IDocument. So it can deal with any types of messages.
 */
public class IWAFRecord implements Record, IDocument {

	private IDocument iDoc;
	private String recordName;
	private String description;

	public void setIDocument(IDocument iDoc) { this.iDoc = iDoc; }
	public IDocument getIDocument() { return iDoc; }

	public String getRecordName() { return recordName; }

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getRecordShortDescription() { return description; }

	public void setRecordShortDescription(String description) {
		this.description = description;
	}

	public INode getRootTree(){
		if(iDoc != null)
			return iDoc.getRootTree();
		else
			return null;
	}

	public void setRootTree(INode rootTree) {
		if(iDoc != null)
			iDoc.setRootTree(rootTree);
		return;
	}

	public String getRootXML() {
		if(iDoc != null)
			return iDoc.getRootXML();
		else
			return null;
	}

	public void setRootXML(String xml) throws Exception {
		if(iDoc != null)
			iDoc.setRootXML(xml);
		return;
	}

	public void setRootXML(InputStream stream) throws Exception {
		if(iDoc != null)
			iDoc.setRootXML(stream);
		return;
	}

	public byte[] getBytes() {
		if(iDoc != null)
			return iDoc.getBytes();
		else
			return null;
	}

	public void setBytes(byte[] bytes) {
		if(iDoc != null)
			iDoc.setBytes(bytes);
		return;
	}

	public char[] getChars() {
		if(iDoc != null)
			return iDoc.getChars();
		else
			return null;
	}

	public void setChars(char[] chars) {
		if(iDoc != null)
			iDoc.setChars(chars);
		return;
	}

	public INode createNode(String qName) {
		if(iDoc != null)
			return iDoc.createNode(qName);
		else
			return null;
	}

        /**
         * The clone keeps the record name and the same document reference, so changes through
         * either record show in both; the description is not carried over.
         */
        public Object clone() {
		return new IWAFRecord(recordName, iDoc);
        }

	public IWAFRecord() {
		iDoc = new XmlDocument();
	}

	public IWAFRecord(IDocument doc) {
		iDoc = doc;
	}

	public IWAFRecord(String recordName, IDocument doc) {
		this.recordName = recordName;
		iDoc = doc;
	}

	public IWAFRecord(String recordName) {
		this.recordName = recordName;
		iDoc = new XmlDocument();
	}
}
