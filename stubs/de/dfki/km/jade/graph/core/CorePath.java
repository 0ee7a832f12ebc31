/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.core;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;

import java.util.LinkedList;
import java.util.List;

/**
 * A path as a chain of parents: each path is its parent path plus one edge to a new end vertex.
 * The start path has no parent and no end edge.
 */
public class CorePath<V extends Vertex, E extends Edge<V>>
{
	protected final CorePath<V, E>	m_parent;
	protected final E				m_endEdge;
	protected final V				m_endVertex;
	protected final float			m_weight;

	public CorePath(V startVertex)
	{
		this(null, null, startVertex, 0f);
	}

	public CorePath(CorePath<V, E> parent, E endEdge, V endVertex, float weight)
	{
		m_parent = parent;
		m_endEdge = endEdge;
		m_endVertex = endVertex;
		m_weight = weight;
	}

	public CorePath<V, E> getParent()
	{
		return m_parent;
	}

	public E getEndEdge()
	{
		return m_endEdge;
	}

	public V getEndVertex()
	{
		return m_endVertex;
	}

	public float getWeight()
	{
		return m_weight;
	}

	public V getStartVertex()
	{
		CorePath<V, E> path = this;
		while (path.m_parent != null)
			path = path.m_parent;
		return path.m_endVertex;
	}

	/** The vertices from the start to the end. */
	public List<V> getVertices()
	{
		LinkedList<V> llVertices = new LinkedList<V>();
		for (CorePath<V, E> path = this; path != null; path = path.m_parent)
			llVertices.addFirst(path.m_endVertex);
		return llVertices;
	}

	/**
	 * Continues this path along the other path, from the other path's end back to its start. The
	 * other path should end where this one ends.
	 */
	public CorePath<V, E> append(CorePath<V, E> other)
	{
		CorePath<V, E> result = this;
		for (CorePath<V, E> step = other; step.m_parent != null; step = step.m_parent)
			result = new CorePath<V, E>(result, step.m_endEdge, step.m_parent.m_endVertex, result.m_weight + step.m_weight - step.m_parent.m_weight);
		return result;
	}
}
