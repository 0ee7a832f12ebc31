/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.recommendation;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.core.CoreBiGraph;
import de.dfki.km.jade.graph.core.CorePath;
import de.dfki.km.jade.graph.core.WeightedEntityContainer;
import de.dfki.km.jade.graph.search.CheapestFirstWalk;
import de.dfki.km.jade.graph.search.WalkedPathsInterruptConfig;
import de.dfki.km.jade.graph.search.WeightCalculator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.SortedSet;

/**
 * Recommends the vertices around some start vertices: each vertex reached, other than the
 * starts, with the cost of its cheapest path, cheapest first.
 */
public class VertexRecommender<V extends Vertex, E extends Edge<V>> extends CheapestFirstWalk<V, E, WeightedEntityContainer<V>>
{
	protected List<V>		m_starts;
	protected HashSet<V>	m_reached;

	public VertexRecommender(CoreBiGraph<V, E> graph, WeightCalculator<V, E, WeightedEntityContainer<V>> calculator, WalkedPathsInterruptConfig interruptConfig)
	{
		super(graph, calculator, interruptConfig);
	}

	public SortedSet<WeightedEntityContainer<V>> search(V[] starts)
	{
		m_starts = Arrays.asList(starts);
		m_reached = new HashSet<V>();
		return walk(starts);
	}

	/** Only the cheapest path to a vertex is walked on. */
	@Override
	protected boolean walkOn(CorePath<V, E> path)
	{
		return m_reached.add(path.getEndVertex());
	}

	@Override
	protected WeightedEntityContainer<V> result4Path(CorePath<V, E> path)
	{
		if (m_starts.contains(path.getEndVertex()))
			return null;
		return new WeightedEntityContainer<V>(path.getEndVertex(), path.getWeight());
	}

	@Override
	protected boolean mayEnter(CorePath<V, E> path, V newEndVertex)
	{
		return !m_reached.contains(newEndVertex);
	}
}
