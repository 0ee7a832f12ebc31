/*
 * Adds a single short type code to a weighted, indexed edge; it stays -1 unless the four-argument
 * constructor or setType sets it.
 */
package dfki.km.tweekreco.graph;

import de.dfki.km.jade.graph.Vertex;

public class TypedWeightedIndexedEdge<V extends Vertex> extends WeightedIndexedEdge<V>
{
	protected short	m_type	= -1;

	public TypedWeightedIndexedEdge()
	{
	}

	public TypedWeightedIndexedEdge(V source, V target)
	{
		super(source, target);
	}

	public TypedWeightedIndexedEdge(V source, V target, float weight, short type)
	{
		super(source, target, weight);
		this.m_type = type;
	}

	public short getType()
	{
		return this.m_type;
	}

	public void setType(short type)
	{
		this.m_type = type;
	}
}
