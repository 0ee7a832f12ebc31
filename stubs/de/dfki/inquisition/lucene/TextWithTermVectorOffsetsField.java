/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.lucene;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.document.FieldType;

/**
 * A tokenized text field that also stores term vectors with offsets.
 */
public class TextWithTermVectorOffsetsField extends Field
{
	protected static FieldType fieldType(Field.Store store)
	{
		FieldType type = new FieldType(store == Field.Store.YES ? TextField.TYPE_STORED : TextField.TYPE_NOT_STORED);
		type.setStoreTermVectors(true);
		type.setStoreTermVectorOffsets(true);
		type.freeze();
		return type;
	}

	public TextWithTermVectorOffsetsField(String strName, String strValue, Field.Store store)
	{
		super(strName, strValue, fieldType(store));
	}
}
