package dfki.km.tweekreco.graph;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;

import java.io.Serializable;

/**
 * An edge with a running index, by which its Lucene relation document is found.
 */
public class IndexedEdge<V extends Vertex> implements Edge<V>, Serializable
{
	private static final long	serialVersionUID	= 1L;

	protected int				m_index				= -1;
	protected V					m_source;
	protected V					m_target;

	public IndexedEdge()
	{
	}

	public IndexedEdge(V source, V target)
	{
		this.m_source = source;
		this.m_target = target;
	}

	public int getIndex()
	{
		return this.m_index;
	}

	public void setIndex(int index)
	{
		this.m_index = index;
	}

	@Override
	public V getSource()
	{
		return this.m_source;
	}

	@Override
	public V getTarget()
	{
		return this.m_target;
	}

	/**
	 * The end of the edge that is not the given vertex.
	 */
	public V getOtherVertex(V vertex)
	{
		return this.m_source.equals(vertex) ? this.m_target : this.m_source;
	}
}
