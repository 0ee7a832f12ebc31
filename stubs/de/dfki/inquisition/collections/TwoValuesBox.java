/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.collections;

/**
 * Holds two values. Boxes compare by their first value.
 */
public class TwoValuesBox<A, B> implements Comparable<TwoValuesBox<A, B>>
{
	protected final A	m_first;
	protected final B	m_second;

	public TwoValuesBox(A first, B second)
	{
		m_first = first;
		m_second = second;
	}

	public A getFirst()
	{
		return m_first;
	}

	public B getSecond()
	{
		return m_second;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compareTo(TwoValuesBox<A, B> other)
	{
		return ((Comparable<A>) m_first).compareTo(other.m_first);
	}
}
