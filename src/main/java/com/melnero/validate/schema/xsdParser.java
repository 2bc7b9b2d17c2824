/*
 * Wraps a Xerces SAX reader, created by class name, to parse XML from a Reader or an InputStream.
 * The constructor turns off external entity resolution and registers the content handler. Any
 * failure during construction becomes a plain Exception with a localized message. Callers set the
 * error handler, validation and schema location before calling parseIt, because the reader applies
 * its settings when a parse starts. The validation switches always set the generic validation
 * feature and both Xerces schema features together. SAXExceptions from parsing or configuration
 * are rethrown as plain Exceptions whose message is the localized text followed by the original
 * exception.
 */
package com.melnero.validate.schema;

import com.melnero.util.LocaleStringManager;

public class xsdParser {

	/**
	 * Carries the construction failure text only, so that both catch branches lead to one throw.
	 */
	private String cause;

	private org.xml.sax.XMLReader sp;

	private LocaleStringManager lsm;

	public void parseIt(java.io.Reader is) throws java.io.IOException, Exception {
		try {
			// IOException passes through unchanged; any SAXException is wrapped, including those
			// thrown by an error handler.
			sp.parse(new org.xml.sax.InputSource(is));
		}
		catch (org.xml.sax.SAXException sx) {
			throw new Exception(lsm.getString("ex.xsd.parsefailread") + sx);
		}
	}

	public void parseIt(java.io.InputStream is) throws java.io.IOException, Exception {
		try {
			sp.parse(new org.xml.sax.InputSource(is));
		}
		catch (org.xml.sax.SAXException sx) {
			throw new Exception(lsm.getString("ex.xsd.parsefailstream") + sx);
		}
	}


	public void SetHandler(org.xml.sax.ContentHandler newHandler) {
		sp.setContentHandler(newHandler);
	}

	public org.xml.sax.ContentHandler getContentHandler() {
		return sp.getContentHandler();
	}


	/**
	 * Generic validation on its own checks against a DTD; the two Xerces features add XML Schema
	 * validation and the full checking of the schema itself.
	 */
	public void SetValidationOn() throws Exception {
		try {
			// If one feature is rejected, the later ones in the block are not set.
			sp.setFeature("http://xml.org/sax/features/validation", true);
			sp.setFeature("http://apache.org/xml/features/validation/schema", true);
			sp.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
		}
		catch (org.xml.sax.SAXNotRecognizedException e) {
			throw new Exception(lsm.getString("ex.xsd.featurenotfound")+ e);
		}
		catch (org.xml.sax.SAXNotSupportedException e) {
			throw new Exception(lsm.getString("ex.xsd.featurenotsupported")+ e);
		}
	}

	public void SetValidationOff() throws Exception {
		try {
			sp.setFeature("http://xml.org/sax/features/validation", false);
			sp.setFeature("http://apache.org/xml/features/validation/schema", false);
			sp.setFeature("http://apache.org/xml/features/validation/schema-full-checking", false);
		}
		catch (org.xml.sax.SAXNotRecognizedException e) {
			throw new Exception(lsm.getString("ex.xsd.featurenotfound") + e);
		}
		catch (org.xml.sax.SAXNotSupportedException e) {
			throw new Exception(lsm.getString("ex.xsd.featurenotsupported") + e);
		}
	}

	/**
	 * Applies only to documents whose elements have no namespace; the path is handed to Xerces to
	 * locate the schema.
	 */
	public void setSchemaLocation(String path) throws Exception {
		try {
			sp.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", path);
		}
		catch (org.xml.sax.SAXNotRecognizedException e) {
			throw new Exception(lsm.getString("ex.xsd.propertynotfound") + e);
		}
		catch (org.xml.sax.SAXNotSupportedException e) {
			throw new Exception(lsm.getString("ex.xsd.propertynotsupported") + e);
		}
	}

	public void setErrorHandler(org.xml.sax.ErrorHandler error) {
		sp.setErrorHandler(error);
	}

	public xsdParser(org.xml.sax.ContentHandler thehandler, LocaleStringManager lsm) throws Exception {
		this.lsm = lsm;
		try {
			// A missing Xerces jar can surface as NoClassDefFoundError, which is an Error rather
			// than an Exception, hence the second catch.
			sp = (org.xml.sax.XMLReader) Class.forName("org.apache.xerces.parsers.SAXParser").newInstance();
			// do not resolve external entities in parsed documents
			sp.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sp.setContentHandler(thehandler);
		}
		catch (Exception j) {
			cause = new StringBuffer().append(lsm.getString("ex.xsd.SAXnotfound")).append(j).toString();
		}
		catch (NoClassDefFoundError ncdfe) {
			cause = lsm.getString("ex.xsd.noclassfound");
		}
		// Thrown outside the try blocks, so neither catch above can intercept it.
		if (cause != null)
			throw new Exception(cause);

	}
}
