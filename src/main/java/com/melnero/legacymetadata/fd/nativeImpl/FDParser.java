/*
 * Wraps a native record-layout parser behind ILegacyMetadata. The constructor creates a native
 * context handle, and every later native call takes it. parse() hands the text to native code and
 * keeps the returned tree handle. getFields() then walks that tree in traversal order and turns
 * each FIELD node into a LegacyField. The handles ctx, mTree and mNode are shared across calls, so
 * parse must succeed before getFields, and an instance should not be used from several threads at
 * once.
 */
package com.melnero.legacymetadata.fd.nativeImpl;

import com.melnero.legacymetadata.ILegacyMetadata;
import com.melnero.legacymetadata.LegacyField;
import com.melnero.legacymetadata.ParseException;
import com.melnero.legacymetadata.fd.FdConstants;
import com.melnero.legacymetadata.fd.FdErrorMessage;

import java.util.ArrayList;

public class FDParser implements ILegacyMetadata
{
	/**
	 * Native context handle; 0 means creation failed. It is released by deInit and replaced on
	 * reparse.
	 */
	private long ctx;
	/**
	 * Root of the last successful parse, or 0 before any parse and after a failed one. It both
	 * guards getFields and tells parse to recycle the context.
	 */
	private long mTree;
	/**
	 * Traversal cursor shared by getFields and the private helpers; it is 0 once getFields
	 * completes.
	 */
	private long mNode;

    static
	{
        // Runs once at class load; if the library cannot be found, the class fails to load and no
        // instance can be made.
        System.loadLibrary("iwfdpars");
    }

	// Creates the native parser context
	private final native long FdParser();
	private final native long nativeSetFdParms(long ctx, String parms);
	private final native long nativeParse(long ctx, String fd);
	private final native long nativeGetParseError(long ctx);
	private final native String nativeGetParseErrorCard(long ctx);
	private final native String nativeGetNodeName(long ctx, long node);
	private final native String nativeGetNodeType(long ctx, long node);
	private final native long nativeGetNodeLength(long ctx, long node);
	private final native long nativeGetFldDec(long ctx, long node);
	private final native long nativeGetNodeDataType(long ctx, long node);
	private final native long nativeGetParent(long ctx, long node);
	private final native long nativeGetFirstNode(long ctx, long node);
	private final native long nativeGetLastNode(long ctx, long node);
	private final native long nativeGetNextNode(long ctx, long node);
	private final native long nativeGetPrevNode(long ctx, long node);
	private final native long nativeGetNextTrav(long ctx, long node);
	private final native long nativeDeInit(long ctx);

	/**
	 * Releases the native context when the object is garbage collected, which happens at no
	 * predictable time.
	 */
	protected void finalize() throws Throwable
	{
		deInit();
	}

	private final boolean init()
	{
		ctx = FdParser();
		if (ctx == 0)
			return false;
		else
			return true;
	}
	
	private final void deInit()
	{
		nativeDeInit(ctx);
	}
	
    public void parse(final String fd) throws ParseException
    {
		// A previous tree exists, so the old context is released and a fresh one created before
		// parsing again.
		if (mTree != 0)
		{
			deInit();

			if (!init())
		        throw new IllegalStateException("failed to init native code");
		}

		mTree = nativeParse(ctx, fd);

		// A zero handle signals failure. The code is turned into text by FdErrorMessage, and the
		// offending card text plus the input are attached to the exception.
		if (mTree == 0)
		{
			throw new ParseException(FdErrorMessage.toString((int)nativeGetParseError(ctx)), nativeGetParseErrorCard(ctx), fd);
		}
	}

	public int GetParseError()
	{
		return (int)nativeGetParseError(ctx);
	}

	public String GetParseErrorCard()
	{
		return nativeGetParseErrorCard(ctx);
	}

	public LegacyField[] getFields()
	{
		if (mTree == 0)
	        throw new IllegalStateException("no file was parsed");

		LegacyField field;
		ArrayList list = new ArrayList();
	
		// The first node under the tree is stepped past before the loop, so examination starts at
		// the next node in traversal order.
		mNode = nativeGetFirstNode(ctx, mTree);
		mNode = nativeGetNextTrav(ctx, mNode);

		// Traversal returns 0 after the last node. Nodes of other types are passed over, but the
		// walk still continues past them.
		while (mNode != 0)
		{
			if (nativeGetNodeType(ctx, mNode).equals(FdConstants.FD_FIELD_NODE))
			{
				field = new LegacyField();
				field.setName(nativeGetNodeName(ctx, mNode));
				field.setLength(nativeGetNodeLength(ctx, mNode));
				field.setType(nativeGetNodeDataType(ctx, mNode));
				field.setDec(nativeGetFldDec(ctx, mNode));
	
				list.add(field);
			}

			mNode = nativeGetNextTrav(ctx, mNode);
		}

		// Copies into a typed array; the result is empty when no FIELD node was found.
		LegacyField[] result = new LegacyField[list.size()];
		list.toArray(result);

		return result;
	}

	
	private final long getFirstChild()
	{
		return nativeGetFirstNode(ctx, mNode);
	}

	/**
	 * Returns null both when there is no current node and when the current node is not a field.
	 */
	private final String getCurrentFieldName()
	{
		if (mNode == 0)
			return null;

		if (nativeGetNodeType(ctx, mNode).equals(FdConstants.FD_FIELD_NODE))
			return nativeGetNodeName(ctx, mNode);
		else
			return null;
		
	}

	private final String getCurrentFieldType()
	{
		if (mNode == 0)
			return null;

		return nativeGetNodeType(ctx, mNode);
	}

	/**
	 * The native length is a long and is narrowed to int here; a non-field node or no current node
	 * yields 0.
	 */
	private final int getCurrentFieldLength()
	{
		if (mNode == 0)
			return 0;

		if (nativeGetNodeType(ctx, mNode).equals(FdConstants.FD_FIELD_NODE))
		{
			return new Long(nativeGetNodeLength(ctx, mNode)).intValue();
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Throws if the native context handle comes back as 0, so a constructed instance always starts
	 * with a nonzero ctx.
	 */
	public FDParser()
	{
        if (!init())
	        throw new IllegalStateException("failed to init native code");
	}
}
