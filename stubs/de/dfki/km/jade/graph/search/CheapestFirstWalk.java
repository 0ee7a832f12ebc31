/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.search;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.core.CoreBiGraph;
import de.dfki.km.jade.graph.core.CorePath;
import de.dfki.km.jade.graph.core.WeightedEntityContainer;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The walk that the searches share: paths grow cheapest first over edges in both directions,
 * with costs from the calculator. A path that costs Float.MAX_VALUE is not walked. The walk stops
 * at maxResults results or after maxWalkedPaths walked paths; the results come cheapest first.
 */
public abstract class CheapestFirstWalk<V extends Vertex, E extends Edge<V>, R extends WeightedEntityContainer<?>>
{
	protected final CoreBiGraph<V, E>			m_graph;
	protected final WeightCalculator<V, E, R>	m_calculator;
	protected final WalkedPathsInterruptConfig	m_interruptConfig;

	protected CheapestFirstWalk(CoreBiGraph<V, E> graph, WeightCalculator<V, E, R> calculator, WalkedPathsInterruptConfig interruptConfig)
	{
		m_graph = graph;
		m_calculator = calculator;
		m_interruptConfig = interruptConfig;
	}

	protected SortedSet<R> walk(V[] starts)
	{
		PriorityQueue<CorePath<V, E>> qPaths = new PriorityQueue<CorePath<V, E>>(Comparator.comparingDouble(CorePath::getWeight));
		for (V start : starts)
			qPaths.add(new CorePath<V, E>(start));

		SortedSet<R> results = new TreeSet<R>();
		int iWalkedPaths = 0;
		while (!qPaths.isEmpty() && results.size() < m_interruptConfig.getMaxResults() && iWalkedPaths++ < m_interruptConfig.getMaxWalkedPaths())
		{
			CorePath<V, E> path = qPaths.poll();
			if (!walkOn(path))
				continue;
			R result = result4Path(path);
			if (result != null && !m_calculator.filterResult(result, results))
				results.add(result);

			for (E edge : m_graph.getEdgesWithSource(path.getEndVertex()))
				step(qPaths, path, edge, edge.getTarget());
			for (E edge : m_graph.getEdgesWithTarget(path.getEndVertex()))
				step(qPaths, path, edge, edge.getSource());
		}
		return results;
	}

	protected void step(PriorityQueue<CorePath<V, E>> qPaths, CorePath<V, E> path, E edge, V newEndVertex)
	{
		if (!mayEnter(path, newEndVertex))
			return;
		float fWeight = m_calculator.calculateWeight(newEndVertex, edge, path);
		if (fWeight < Float.MAX_VALUE)
			qPaths.add(new CorePath<V, E>(path, edge, newEndVertex, fWeight));
	}

	/** False drops the path from the walk before it counts as a result. */
	protected abstract boolean walkOn(CorePath<V, E> path);

	/** The result the path gives, null for none. */
	protected abstract R result4Path(CorePath<V, E> path);

	/** Whether the path may go on to the given vertex. */
	protected abstract boolean mayEnter(CorePath<V, E> path, V newEndVertex);
}
