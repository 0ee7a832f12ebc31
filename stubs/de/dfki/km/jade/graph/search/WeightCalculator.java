/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.search;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.core.CorePath;

import java.util.Set;

/**
 * Gives a search the cost of a path and decides which results it keeps.
 */
public abstract class WeightCalculator<V extends Vertex, E extends Edge<V>, R>
{
	/** The cost of the parent path continued by newEndEdge to newEndVertex. */
	public abstract float calculateWeight(V newEndVertex, E newEndEdge, CorePath<V, E> parentPath);

	/** True drops the potential result. */
	public abstract boolean filterResult(R potentialResult, Set<R> currentResults);
}
