/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.core;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Vertices, indexed in the order they are added, and edges; save writes both to a graph file.
 */
public class GraphEntitiesContainer<V extends Vertex, E extends Edge<V>>
{
	protected ArrayList<V>	m_vertices	= new ArrayList<V>();
	protected ArrayList<E>	m_edges		= new ArrayList<E>();

	/** Gives the vertex the next free index. */
	public void addVertex(V vertex)
	{
		vertex.setIndex(m_vertices.size());
		m_vertices.add(vertex);
	}

	public void addEdge(E edge)
	{
		m_edges.add(edge);
	}

	/** Null for an index that has no vertex. */
	public V getVertex(int index)
	{
		return index >= 0 && index < m_vertices.size() ? m_vertices.get(index) : null;
	}

	public List<V> getVertices()
	{
		return m_vertices;
	}

	public List<E> getEdges()
	{
		return m_edges;
	}

	public void save(String strPath) throws IOException
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(strPath))))
		{
			out.writeObject(m_vertices);
			out.writeObject(m_edges);
		}
	}
}
