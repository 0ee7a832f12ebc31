/*
 * Computes path weights for a graph search and decides which found vertices count as results,
 * using their type codes. Each step adds the edge weight, or a default for unweighted edges, plus
 * a fixed penalty to the parent path's weight. Vertices in the filter set get the maximum float
 * instead. filterResult accepts a vertex only when one of its TypedVertex types is in the
 * configured set, or when no set was given.
 */
package dfki.km.tweekreco.graph;

import de.dfki.inquisition.collections.CollectionUtilz;
import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.WeightedEdge;
import de.dfki.km.jade.graph.core.CorePath;
import de.dfki.km.jade.graph.core.CoreVertex;
import de.dfki.km.jade.graph.core.WeightedEntityContainer;
import de.dfki.km.jade.graph.search.WeightCalculator;

import java.util.HashSet;
import java.util.Set;

public class TypePickingWeightCalculator extends WeightCalculator<CoreVertex, IndexedEdge<CoreVertex>, WeightedEntityContainer<CoreVertex>>
{
	protected float		m_fDefaultWeight			= 0f;
	protected float		m_fPenalty					= 0.3f;
	protected Set<Short>	m_sResultNodeTypeIndices	= new HashSet<Short>();
	protected Set<Vertex>	m_vertices2filter;

	/**
	 * A null or empty set keeps the default empty set, which makes filterResult accept every
	 * result. A non-empty set is kept by reference, not copied.
	 */
	public TypePickingWeightCalculator(Set<Short> sNodeTypeIndices4Results, Set<Vertex> vertices2filter)
	{
		m_vertices2filter = vertices2filter;
		if (CollectionUtilz.nullOrEmpty(sNodeTypeIndices4Results))
		{
			return;
		}
		m_sResultNodeTypeIndices = sNodeTypeIndices4Results;
	}

	public TypePickingWeightCalculator(Short shResultNodeTypeIndex, Set<Vertex> vertices2filter)
	{
		m_vertices2filter = vertices2filter;
		if (shResultNodeTypeIndex == null)
		{
			return;
		}
		m_sResultNodeTypeIndices.add(shResultNodeTypeIndex);
	}

	@Override
	public float calculateWeight(CoreVertex newEndVertex, IndexedEdge<CoreVertex> newEndEdge, CorePath<CoreVertex, IndexedEdge<CoreVertex>> parentPath)
	{
		// vertices2filter must not be null by the time weights are calculated.
		if (m_vertices2filter.contains(newEndVertex))
		{
			return Float.MAX_VALUE;
		}
		// Example: a parent weight of 1.0 and a weighted edge of 0.5 give 1.0 + 0.5 + 0.3 = 1.8;
		// an unweighted edge gives 1.0 + 0 + 0.3 = 1.3.
		return parentPath.getWeight() + (newEndEdge instanceof WeightedEdge ? ((WeightedEdge) newEndEdge).getWeight() : m_fDefaultWeight) + m_fPenalty;
	}

	@Override
	public boolean filterResult(WeightedEntityContainer<CoreVertex> potentialResult, Set<WeightedEntityContainer<CoreVertex>> currentResults)
	{
		if (m_sResultNodeTypeIndices.size() == 0)
		{
			return false;
		}
		CoreVertex entity = potentialResult.getEntity();
		// Once a type set is configured, untyped vertices and vertices with a null type array both
		// return true.
		if (!(entity instanceof TypedVertex))
		{
			return true;
		}
		short[] types = ((TypedVertex) entity).getTypes();
		if (types == null)
		{
			return true;
		}
		for (short type : types)
		{
			if (this.m_sResultNodeTypeIndices.contains(type))
			{
				return false;
			}
		}
		return true;
	}

	public float getDefaultWeight()
	{
		return m_fDefaultWeight;
	}

	public float getPenalty()
	{
		return m_fPenalty;
	}

	public TypePickingWeightCalculator setDefaultWeight(float fDefaultWeight)
	{
		m_fDefaultWeight = fDefaultWeight;
		return this;
	}

	public TypePickingWeightCalculator setPenalty(float penalty)
	{
		m_fPenalty = penalty;
		return this;
	}
}
