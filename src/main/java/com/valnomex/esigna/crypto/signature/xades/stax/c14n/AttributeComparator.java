/*
 * Orders attribute indexes for canonical output. Each compared object is an Integer index, looked
 * up either in a stream reader's current attributes or in rows of a string table. Attributes with
 * no namespace come first, sorted by local name; namespaced ones sort by namespace URI, then local
 * name. The reader variant reads the reader's current element at compare time, so a sort must
 * finish before the reader moves on.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.c14n;

import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;

import java.util.Comparator;

import javax.xml.stream.XMLStreamReader;

public class AttributeComparator implements Comparator
{
	private XMLStreamReader reader;

	private String[][] attributes = null;

	/**
	 * Set by whichever constructor ran, it picks whether indexes are looked up through reader or
	 * through attributes, so only one of the two sources is ever read.
	 */
	private boolean usesReader = false;

	// <editor-fold desc="constructor">
	public AttributeComparator(XMLStreamReader reader)
	{
		this.reader = reader;
		this.usesReader = true;
	}

	public AttributeComparator(String[][] attributes)
	{
		this.attributes = attributes;
		this.usesReader = false;
	}
	// </editor-fold>

	public int compare(Object o1, Object o2)
	{
		int ret = 0;
		int c;
		// Both arguments must be Integer indexes: another type throws ClassCastException, and an
		// index past the reader's attribute count or the table length fails.
		int i1 = ((Integer) o1).intValue();
		int i2 = ((Integer) o2).intValue();
		if (usesReader)
		{
			String namespace1 = reader.getAttributeNamespace(i1);
			String namespace2 = reader.getAttributeNamespace(i2);
			if ((namespace1 == null) && (namespace2 == null))
			{
				ret = reader.getAttributeLocalName(i1).compareTo(reader.getAttributeLocalName(i2));
			}
			// If only one namespace is null, the unqualified attribute is ordered first and is
			// never ordered by namespace.
			else if ((namespace2 == null) || (namespace1 == null))
			{
				ret = (namespace1 == null) ? -1 : 1;
			}
			else if ((c = namespace1.compareTo(namespace2)) != 0)
			{
				ret = c;
			}
			else
			{
				ret = reader.getAttributeLocalName(i1).compareTo(reader.getAttributeLocalName(i2));
			}
		}
		else
		{

			// Each row holds a namespace and a name at the XmlStreamUtils positions. A null
			// namespace sorts before a non-null namespace.
			String namespace1 = attributes[i1][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION];
			String namespace2 = attributes[i2][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION];
			if ((namespace1 == null) && (namespace2 == null))
			{
				ret = attributes[i1][XmlStreamUtils.ATTRIBUTE_NAME_POSITION].compareTo(attributes[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);
			}
			else if ((namespace2 == null) || (namespace1 == null))
			{
				ret = (namespace1 == null) ? -1 : 1;
			}
			else if ((c = namespace1.compareTo(namespace2)) != 0)
			{
				ret = c;
			}
			else
			{
				ret = attributes[i1][XmlStreamUtils.ATTRIBUTE_NAME_POSITION].compareTo(attributes[i2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION]);
			}
		}
		return ret;
	}
}
