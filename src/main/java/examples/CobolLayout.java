package examples;

import com.melnero.legacymetadata.LegacyField;
import com.melnero.legacymetadata.LegacyFieldConverter;
import com.melnero.legacymetadata.LegacyMetadataCodePage;
import com.melnero.legacymetadata.LegacyRecord;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Prints the fields of a COBOL record description and, if given, the fields of each record of a
 * data file in the code page named (Cp500, the default, or ASCII):
 * java examples.CobolLayout copybook [records-file [Cp500|ASCII]]
 */
public class CobolLayout {
	public static void main(String[] args) throws Exception {
		LegacyRecord rec = new LegacyRecord(args[0], null, null);
		LegacyField[] fields = rec.getFieldArray();
		for (int i = 0; i < fields.length; i++)
			System.out.println(fields[i].getName() + " " + fields[i].getTypeAsString() + " length "
					+ fields[i].getLength() + " decimals " + fields[i].getDec());
		if (args.length < 2)
			return;
		byte[] data = Files.readAllBytes(Paths.get(args[1]));
		// Any third argument other than ASCII (case ignored), or none, selects Cp500.
		LegacyFieldConverter conv = new LegacyFieldConverter(args.length > 2 && args[2].equalsIgnoreCase("ASCII")
				? LegacyMetadataCodePage.ASCII : LegacyMetadataCodePage.Cp500);
		// Records are fixed length. A trailing part shorter than one record is skipped: 250 bytes
		// with 100-byte records print two records.
		for (int start = 0; start + rec.length() <= data.length; start += rec.length()) {
			StringBuffer line = new StringBuffer("record:");
			// Fields are taken as contiguous in array order; at is each field's byte offset in
			// data.
			for (int i = 0, at = start; i < fields.length; at += fields[i++].getLength())
				line.append(' ').append(fields[i].getName()).append('=').append(conv.toString(fields[i], at, data));
			System.out.println(line);
		}
	}
}
