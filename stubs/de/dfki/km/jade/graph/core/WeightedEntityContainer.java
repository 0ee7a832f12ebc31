/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.core;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An entity with a weight. Containers order by weight, then by creation, so that a sorted set
 * keeps containers of equal weight.
 */
public class WeightedEntityContainer<T> implements Comparable<WeightedEntityContainer<?>>
{
	protected static final AtomicLong	m_creationCounter	= new AtomicLong();

	protected final T					m_entity;
	protected final float				m_weight;
	protected final long				m_creationNo		= m_creationCounter.getAndIncrement();

	public WeightedEntityContainer(T entity, float weight)
	{
		m_entity = entity;
		m_weight = weight;
	}

	public T getEntity()
	{
		return m_entity;
	}

	public float getWeight()
	{
		return m_weight;
	}

	@Override
	public int compareTo(WeightedEntityContainer<?> other)
	{
		int iByWeight = Float.compare(m_weight, other.m_weight);
		return iByWeight != 0 ? iByWeight : Long.compare(m_creationNo, other.m_creationNo);
	}
}
