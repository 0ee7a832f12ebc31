/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.lucene;

import java.util.Collections;
import java.util.List;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

public class LuceneUtilz
{
	/** The clauses of a BooleanQuery themselves, none for any other query. */
	public static List<BooleanClause> getSubClauses(Query query)
	{
		if (query instanceof BooleanQuery)
			return ((BooleanQuery) query).clauses();
		return Collections.emptyList();
	}
}
