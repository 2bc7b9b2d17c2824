package com.melnero.mail.handlers;

import java.awt.datatransfer.DataFlavor;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;

public class textoutContentHandler implements DataContentHandler
{
	/**
	 * The flavor covers any text subtype and uses MimeBodyPart, resolved through its array class
	 * name, as the representation class.
	 */
	private static final ActivationDataFlavor ADF;
	private static final DataFlavor[] ADFs;
    static Class mimeBodyPartClass;

	static
	{
		// Null on first initialization, so the class is always looked up here, then stored for
		// later reads of the static field.
		Class c = mimeBodyPartClass;
		if (c == null)
		{
			c = classForName("[Ljavax.mail.internet.MimeBodyPart;", false);
			mimeBodyPartClass = c;
		}
		ADF = new ActivationDataFlavor(c, "text/*", "text");
		ADFs = (new DataFlavor[] { ADF });
	}

	public textoutContentHandler()
	{
	}

	public Object getContent(DataSource _ds)
	throws IOException
	{
		// Copies the source in 1024-byte chunks until end of stream. Text is not decoded, so
		// callers get bytes, not a String.
		byte[] _buff = new byte[1024];

		BufferedInputStream _bis = new BufferedInputStream(_ds.getInputStream());
		ByteArrayOutputStream _baos = new ByteArrayOutputStream();
		BufferedOutputStream _bos = new BufferedOutputStream(_baos);

		int _len = _bis.read(_buff, 0, 1024);

		while (_len > -1)
		{
			_bos.write(_buff, 0, _len);
			_len = _bis.read(_buff, 0, 1024);
		}

		_bis.close();
		// Closing the BufferedOutputStream flushes any buffered bytes into the backing array,
		// which toByteArray depends on.
		_bos.close();

		return _baos.toByteArray();
	}

	public Object getTransferData(DataFlavor _df, DataSource _ds)
	throws IOException
	{
		// Requests for any flavor other than this one return null rather than throwing.
		if (ADF.equals(_df))
		{
			return getContent(_ds);
		}
		return null;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return ADFs;
	}

	public void writeTo(
		Object _obj,
		String _mimeType,
		OutputStream _os)
	throws IOException
	{
		if (_obj instanceof MimeBodyPart)
		{
			try
			{
				((MimeBodyPart)_obj).writeTo(_os);
			}
			catch (MessagingException ex)
			{
				throw new IOException(ex.getMessage());
			}
		}
		else if (_obj instanceof byte[])
		{
			_os.write((byte[])_obj);
		}
		else if (_obj instanceof InputStream)
		{
			InputStream in = (InputStream)_obj;

			int b;

			// Copies single bytes until read returns -1. Closing the source stream is left to the
			// caller.
			while ((b = in.read()) >= 0)
			{
				_os.write(b);
			}
		}
		else if (_obj instanceof String)
		{
			try
			{
				// Looks for a charset parameter in the MIME type; for example, "text/plain;
				// charset=ISO-8859-1" encodes the string as ISO-8859-1. A missing charset, an
				// unparsable type or an unsupported charset all end in platform-default encoding.
				ContentType ct = new ContentType(_mimeType);
				String charset = ct.getParameter("charset");
				if (charset != null)
				{
					_os.write(((String)_obj).getBytes(charset));
				}
				else
				{
					_os.write(((String)_obj).getBytes());
				}
			}
			catch (Exception e)
			{
				_os.write(((String)_obj).getBytes());
			}
		}
		else
		{
			// Unsupported types, null among them, raise an IOException naming the object.
			throw new IOException(new StringBuffer("unknown object in writeTo ").append(_obj)
				.toString());
		}
	}

	// Loads the named class; unless keepArray is set, returns its component type
	static Class classForName(String className, boolean keepArray)
	{
		try
		{
			Class c = Class.forName(className);
			if (!keepArray)
			{
				c = c.getComponentType();
			}
			return c;
		}
		catch (ClassNotFoundException e)
		{
			// Converting to an Error lets the failure escape the static initializer unchanged,
			// leaving this class unusable.
			String message = e.getMessage();
			throw new NoClassDefFoundError(message);
		}
	}
}
