/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * A sorted map whose keys each hold a collection of values.
 */
public class MultiValueTreeMap<K, V> extends MultiValueHashMap<K, V>
{
	@SuppressWarnings("rawtypes")
	public MultiValueTreeMap(Comparator<? super K> keyComparator, Class<? extends Collection> collectionClass)
	{
		super(new TreeMap<K, Collection<V>>(keyComparator), collectionClass);
	}

	/** All values, in key order. */
	public Collection<V> values()
	{
		LinkedList<V> llValues = new LinkedList<V>();
		for (Collection<V> colValues : m_hsKey2Values.values())
			llValues.addAll(colValues);
		return llValues;
	}
}
