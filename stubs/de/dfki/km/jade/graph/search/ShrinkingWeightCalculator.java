/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.search;

import de.dfki.km.jade.graph.Edge;
import de.dfki.km.jade.graph.Vertex;
import de.dfki.km.jade.graph.core.CorePath;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Shrinks the results of a path search: it drops paths that enter a vertex twice, when set so,
 * and paths whose vertex sequence lies within a fuzzy distance of a result already kept.
 */
public abstract class ShrinkingWeightCalculator<V extends Vertex, E extends Edge<V>> extends WeightCalculator<V, E, SubGraph<V, E>>
{
	public static enum SimilarityType
	{
		LEVENSHTEIN_EDIT_DISTANCE
	}

	protected boolean	m_bFilterDoubleNodeEntryGraphs	= false;
	/** Below 0 no result is dropped for being similar to another. */
	protected int		m_iFuzzyFilterDistance			= -1;

	public void setFilterDoubleNodeEntryGraphs(boolean bFilter)
	{
		m_bFilterDoubleNodeEntryGraphs = bFilter;
	}

	public void setFuzzyFilterDistance(int iDistance, SimilarityType similarityType)
	{
		m_iFuzzyFilterDistance = iDistance;
	}

	@Override
	public boolean filterResult(SubGraph<V, E> potentialResult, Set<SubGraph<V, E>> currentResults)
	{
		List<V> lVertices = vertexSequence(potentialResult);
		if (m_bFilterDoubleNodeEntryGraphs && new HashSet<V>(lVertices).size() < lVertices.size())
			return true;
		if (m_iFuzzyFilterDistance < 0)
			return false;
		for (SubGraph<V, E> result : currentResults)
			if (levenshteinDistance(lVertices, vertexSequence(result)) <= m_iFuzzyFilterDistance)
				return true;
		return false;
	}

	protected List<V> vertexSequence(SubGraph<V, E> subGraph)
	{
		List<V> lVertices = new LinkedList<V>();
		for (CorePath<V, E> path : subGraph.getPaths())
			lVertices.addAll(path.getVertices());
		return lVertices;
	}

	protected static <T> int levenshteinDistance(List<T> lFirst, List<T> lSecond)
	{
		int[] iaPrevious = new int[lSecond.size() + 1];
		for (int j = 0; j < iaPrevious.length; j++)
			iaPrevious[j] = j;
		int i = 0;
		for (T first : lFirst)
		{
			int[] iaCurrent = new int[iaPrevious.length];
			iaCurrent[0] = ++i;
			int j = 0;
			for (T second : lSecond)
			{
				j++;
				int iSubstitution = iaPrevious[j - 1] + (first.equals(second) ? 0 : 1);
				iaCurrent[j] = Math.min(iSubstitution, Math.min(iaPrevious[j], iaCurrent[j - 1]) + 1);
			}
			iaPrevious = iaCurrent;
		}
		return iaPrevious[lSecond.size()];
	}
}
