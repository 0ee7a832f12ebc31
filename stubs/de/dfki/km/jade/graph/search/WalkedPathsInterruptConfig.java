/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph.search;

/**
 * A search stops at maxResults results or after maxWalkedPaths walked paths.
 */
public class WalkedPathsInterruptConfig
{
	protected final int	m_iMaxResults;
	protected final int	m_iMaxWalkedPaths;

	public WalkedPathsInterruptConfig(int maxResults, int maxWalkedPaths)
	{
		m_iMaxResults = maxResults;
		m_iMaxWalkedPaths = maxWalkedPaths;
	}

	public int getMaxResults()
	{
		return m_iMaxResults;
	}

	public int getMaxWalkedPaths()
	{
		return m_iMaxWalkedPaths;
	}
}
