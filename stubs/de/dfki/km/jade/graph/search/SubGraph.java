/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.search;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.core.CorePath;
import de.dfki.km.jade.graph.core.WeightedEntityContainer;

import java.util.List;

/**
 * A search result: one path from the first terminal, or two paths that meet.
 */
public class SubGraph<V extends Vertex, E extends Edge<V>> extends WeightedEntityContainer<List<CorePath<V, E>>>
{
	public SubGraph(List<CorePath<V, E>> paths, float weight)
	{
		super(paths, weight);
	}

	public List<CorePath<V, E>> getPaths()
	{
		return getEntity();
	}
}
