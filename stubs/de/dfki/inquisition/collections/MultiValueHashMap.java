/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.collections;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map whose keys each hold a collection of values.
 */
public class MultiValueHashMap<K, V>
{
	protected final Map<K, Collection<V>>		m_hsKey2Values;
	@SuppressWarnings("rawtypes")
	protected final Class<? extends Collection>	m_collectionClass;

	public MultiValueHashMap()
	{
		this(LinkedList.class);
	}

	@SuppressWarnings("rawtypes")
	public MultiValueHashMap(Class<? extends Collection> collectionClass)
	{
		this(new HashMap<K, Collection<V>>(), collectionClass);
	}

	@SuppressWarnings("rawtypes")
	protected MultiValueHashMap(Map<K, Collection<V>> hsKey2Values, Class<? extends Collection> collectionClass)
	{
		m_hsKey2Values = hsKey2Values;
		m_collectionClass = collectionClass;
	}

	@SuppressWarnings("unchecked")
	protected Collection<V> values4Key(K key)
	{
		Collection<V> colValues = m_hsKey2Values.get(key);
		if (colValues == null)
		{
			try
			{
				colValues = m_collectionClass.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
			m_hsKey2Values.put(key, colValues);
		}
		return colValues;
	}

	public void add(K key, V value)
	{
		values4Key(key).add(value);
	}

	/** A null or empty collection adds nothing. */
	public void addAll(K key, Collection<? extends V> values)
	{
		if (values == null || values.isEmpty())
			return;
		values4Key(key).addAll(values);
	}

	public Collection<V> get(K key)
	{
		return m_hsKey2Values.get(key);
	}

	public Set<K> keySet()
	{
		return m_hsKey2Values.keySet();
	}

	public int keySize()
	{
		return m_hsKey2Values.size();
	}

	/** One entry per key/value pair. */
	public List<Map.Entry<K, V>> entryList()
	{
		List<Map.Entry<K, V>> lEntries = new LinkedList<Map.Entry<K, V>>();
		for (Map.Entry<K, Collection<V>> key2Values : m_hsKey2Values.entrySet())
			for (V value : key2Values.getValue())
				lEntries.add(new AbstractMap.SimpleEntry<K, V>(key2Values.getKey(), value));
		return lEntries;
	}

	public Map<K, Collection<V>> internalHashMap()
	{
		return m_hsKey2Values;
	}

	@Override
	public String toString()
	{
		return m_hsKey2Values.toString();
	}
}
