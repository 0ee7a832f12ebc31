/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.core;

import de.dfki.km.jade.graph.Vertex;

import java.io.Serializable;

/**
 * A vertex that equals every other vertex with the same index.
 */
public class CoreVertex implements Vertex, Serializable
{
	private static final long	serialVersionUID	= 1L;

	protected int				m_index				= -1;

	@Override
	public int getIndex()
	{
		return m_index;
	}

	@Override
	public void setIndex(int index)
	{
		m_index = index;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Vertex && ((Vertex) other).getIndex() == m_index;
	}

	@Override
	public int hashCode()
	{
		return m_index;
	}

	@Override
	public String toString()
	{
		return "v" + m_index;
	}
}
