/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.search;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.WeightedEdge;
import de.dfki.km.jade.graph.core.CorePath;

import java.util.Set;

/**
 * A path costs its parent's weight plus the weight of its end edge (1 for an edge without
 * weight); a path into a vertex to filter costs Float.MAX_VALUE.
 */
public class PathLengthShrinkingWeightCalculator<V extends Vertex, E extends Edge<V>> extends ShrinkingWeightCalculator<V, E>
{
	protected final Set<? extends Vertex>	m_vertices2filter;

	public PathLengthShrinkingWeightCalculator(Set<? extends Vertex> vertices2filter)
	{
		m_vertices2filter = vertices2filter;
	}

	@Override
	public float calculateWeight(V newEndVertex, E newEndEdge, CorePath<V, E> parentPath)
	{
		if (m_vertices2filter.contains(newEndVertex))
			return Float.MAX_VALUE;
		return parentPath.getWeight() + (newEndEdge instanceof WeightedEdge ? ((WeightedEdge<?>) newEndEdge).getWeight() : 1f);
	}
}
