/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.core;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A graph read from a graph file, with its edges indexed by source and by target vertex.
 */
public class CoreBiGraph<V extends Vertex, E extends Edge<V>> extends GraphEntitiesContainer<V, E>
{
	protected ArrayList<List<E>>	m_edgesBySource	= new ArrayList<List<E>>();
	protected ArrayList<List<E>>	m_edgesByTarget	= new ArrayList<List<E>>();

	/**
	 * Reads a file that GraphEntitiesContainer.save wrote. This stand-in always holds the whole
	 * graph in memory, whatever bInMemory says.
	 */
	@SuppressWarnings("unchecked")
	public void load(String strPath, boolean bInMemory) throws IOException, ClassNotFoundException
	{
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(strPath))))
		{
			m_vertices = (ArrayList<V>) in.readObject();
			m_edges = (ArrayList<E>) in.readObject();
		}
		m_edgesBySource = new ArrayList<List<E>>();
		m_edgesByTarget = new ArrayList<List<E>>();
		for (int i = 0; i < m_vertices.size(); i++)
		{
			m_edgesBySource.add(new ArrayList<E>(1));
			m_edgesByTarget.add(new ArrayList<E>(1));
		}
		for (E edge : m_edges)
		{
			m_edgesBySource.get(edge.getSource().getIndex()).add(edge);
			m_edgesByTarget.get(edge.getTarget().getIndex()).add(edge);
		}
	}

	/** A new list, which the caller may change. */
	public List<E> getEdgesWithSource(int vertexIndex)
	{
		return copy(m_edgesBySource, vertexIndex);
	}

	public List<E> getEdgesWithSource(V vertex)
	{
		return getEdgesWithSource(vertex.getIndex());
	}

	/** A new list, which the caller may change. */
	public List<E> getEdgesWithTarget(int vertexIndex)
	{
		return copy(m_edgesByTarget, vertexIndex);
	}

	public List<E> getEdgesWithTarget(V vertex)
	{
		return getEdgesWithTarget(vertex.getIndex());
	}

	protected List<E> copy(ArrayList<List<E>> edgesByVertex, int vertexIndex)
	{
		if (vertexIndex < 0 || vertexIndex >= edgesByVertex.size())
			return new ArrayList<E>();
		return new ArrayList<E>(edgesByVertex.get(vertexIndex));
	}
}
