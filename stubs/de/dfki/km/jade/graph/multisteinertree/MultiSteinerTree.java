/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.multisteinertree;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.core.CoreBiGraph;
import de.dfki.km.jade.graph.core.CorePath;
import de.dfki.km.jade.graph.search.CheapestFirstWalk;
import de.dfki.km.jade.graph.search.SubGraph;
import de.dfki.km.jade.graph.search.WalkedPathsInterruptConfig;
import de.dfki.km.jade.graph.search.WeightCalculator;

import java.util.Arrays;
import java.util.Collections;
import java.util.SortedSet;

/**
 * Connects two terminals: the results are the paths from the first terminal that reach the
 * second, cheapest first. A path never enters a vertex twice and ends at the second terminal.
 */
public class MultiSteinerTree<V extends Vertex, E extends Edge<V>> extends CheapestFirstWalk<V, E, SubGraph<V, E>>
{
	protected V	m_target;

	public MultiSteinerTree(CoreBiGraph<V, E> graph, WeightCalculator<V, E, SubGraph<V, E>> calculator, WalkedPathsInterruptConfig interruptConfig)
	{
		super(graph, calculator, interruptConfig);
	}

	public SortedSet<SubGraph<V, E>> search(V[] terminals)
	{
		m_target = terminals[1];
		return walk(Arrays.copyOf(terminals, 1));
	}

	@Override
	protected boolean walkOn(CorePath<V, E> path)
	{
		return true;
	}

	@Override
	protected SubGraph<V, E> result4Path(CorePath<V, E> path)
	{
		if (!path.getEndVertex().equals(m_target))
			return null;
		return new SubGraph<V, E>(Collections.singletonList(path), path.getWeight());
	}

	@Override
	protected boolean mayEnter(CorePath<V, E> path, V newEndVertex)
	{
		return !path.getEndVertex().equals(m_target) && !path.getVertices().contains(newEndVertex);
	}
}
