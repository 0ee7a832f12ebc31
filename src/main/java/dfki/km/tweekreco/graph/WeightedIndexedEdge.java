/*
 * An indexed edge with a mutable float weight, starting at 0, that TypePickingWeightCalculator
 * reads through the WeightedEdge interface.
 */
package dfki.km.tweekreco.graph;

import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.WeightedEdge;

public class WeightedIndexedEdge<V extends Vertex> extends IndexedEdge<V> implements WeightedEdge<V>
{
	protected float	m_weight	= 0;

	public WeightedIndexedEdge()
	{
	}

	public WeightedIndexedEdge(V source, V target)
	{
		super(source, target);
	}

	public WeightedIndexedEdge(V source, V target, float weight)
	{
		super(source, target);
		this.m_weight = weight;
	}

	@Override
	public float getWeight()
	{
		return this.m_weight;
	}

	public void setWeight(float weight)
	{
		this.m_weight = weight;
	}

	/**
	 * addWeight and subtractWeight change the stored weight in place; negative arguments are
	 * accepted and nothing bounds the result.
	 */
	public void addWeight(float weight2add)
	{
		this.m_weight += weight2add;
	}

	public void subtractWeight(float weight2subtract)
	{
		this.m_weight -= weight2subtract;
	}
}
