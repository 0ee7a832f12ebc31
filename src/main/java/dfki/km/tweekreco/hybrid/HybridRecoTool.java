/*
 * Offers three ways to recommend entity ids for a set of input ids, each returning a list of
 * Id2Score. recommendCFBased reads precomputed item similarities from a SQL database over JDBC,
 * and recommendGraphBased asks the shared GraphPathRecoTool singleton. recommendHybridBased runs
 * both, keeps one entry per id with the higher score, looks up each id's relation count in the
 * graph and sorts by that count. Graph-side ids carry a namespace prefix, so the graph and hybrid
 * paths add it to any id that lacks it.
 */
package dfki.km.tweekreco.hybrid;

import de.dfki.delight.common.Documentation;
import de.dfki.inquisition.collections.CollectionUtilz;

import dfki.km.tweekreco.graph.GraphPathRecoTool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

public class HybridRecoTool
{
	/**
	 * One recommended id with its score and the approach that produced it; relationCount stays -1
	 * unless recommendHybridBased fills it in.
	 */
	public static class Id2Score implements Comparable<Id2Score>
	{
		public String	id				= "";
		public int		relationCount	= -1;
		public float	score			= -1;
		public String	scoreType;

		public Id2Score(@Named("id") String id, @Named("score") float score, @Named("scoreType") String scoreType)
		{
			this.id = id;
			this.score = score;
			this.scoreType = scoreType;
		}

		/**
		 * Ordering uses relationCount alone and ignores score, so two results with equal counts
		 * compare as equal.
		 */
		@Override
		public int compareTo(@Named("o") Id2Score o)
		{
			return Integer.compare(relationCount, o.relationCount);
		}

		@Override
		public String toString()
		{
			return id + ":" + score + "\t" + scoreType;
		}
	}

	/**
	 * Labels stored in Id2Score.scoreType, so callers can tell which approach produced a score.
	 */
	protected static class ScoreTypes
	{
		public final static String	cf		= "cf";
		public final static String	graph	= "graph";
	}

	/**
	 * One GraphPathRecoTool shared by every instance, taken once when the class loads.
	 */
	protected static GraphPathRecoTool	recoTool	= GraphPathRecoTool.getSingleton();

	/**
	 * Runs a CF recommendation for a fixed set of ids with no type filter and a limit of 13, then
	 * prints the list.
	 */
	@Documentation(hide = true)
	public static void main(@Named("args") String[] args) throws Exception
	{
		HybridRecoTool hybridRecoTool = new HybridRecoTool();
		List<Id2Score> result = hybridRecoTool.recommendCFBased(CollectionUtilz.createHashSet(new String[] { "m.02bvv1", "m.047q04", "m.0ndslh4", "m.044b5", "m.0fz5hw" }), null, 13);
		System.out.println(result);
	}

	@Documentation("<br>Gives recommendation results based on a collaborative filtering approach<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeIds:</span> <span style=\"font-size:0.9em\"> the node Ids for which you want to have recommendations</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeTypeIds4Results:</span> <span style=\"font-size:0.9em\"> the types that should be returned as result</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> maxResultCount:</span> <span style=\"font-size:0.9em\"> the maximum count of result the method should return</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">a list of result Ids with their according scores, of at least one of the specified types</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">Exception</span>")
	public List<Id2Score> recommendCFBased(@Named("nodeIds") final Set<String> nodeIds, @Named("nodeTypeIds4Results") Set<String> nodeTypeIds4Results, @Named("maxResultCount") int maxResultCount) throws Exception
	{
		final LinkedList<Id2Score> llResults = new LinkedList<>();
		// Null or empty input, or a non-positive limit, returns an empty list without touching the
		// database.
		if (CollectionUtilz.nullOrEmpty(nodeIds))
		{
			return llResults;
		}
		if (maxResultCount <= 0)
		{
			return llResults;
		}
		// With no type set, the type loop below never runs and every distinct row is accepted.
		if (nodeTypeIds4Results == null)
		{
			nodeTypeIds4Results = new HashSet<>();
		}
		// Registers the MySQL JDBC driver before DriverManager is asked for a connection.
		Class.forName("com.mysql.jdbc.Driver");
		// The URL can be overridden with the tweekreco.cf.jdbcUrl system property; the connection
		// is closed when the block ends.
		try (Connection connect = DriverManager.getConnection(System.getProperty("tweekreco.cf.jdbcUrl", "jdbc:mysql://db.example/tweek_cf"), "dbuser", ""))
		{
			String strQuestionMarks = "";
			// Builds one placeholder per id: three ids give ",?,?,?", and the substring drops the
			// leading comma to leave "?,?,?". nodeIds is non-empty here, so there is always a
			// comma to drop.
			for (int i = 0; i < nodeIds.size(); i++)
			{
				strQuestionMarks = strQuestionMarks + "," + "?";
			}
			strQuestionMarks = strQuestionMarks.substring(1);
			// Ids go in as bound parameters, while the LIMIT is joined into the text. The query
			// fetches a hundred rows per wanted result (1300 for 13), since repeated ids and rows
			// of the wrong type are skipped below.
			String strSql = "SELECT items2.freebase_id,recommendations.similarity_value,items2.facebook_category,items2.ner_wildcard FROM recommendations,items AS items1, items AS items2 WHERE items1.freebase_id IN (" + strQuestionMarks + ")" + "      AND recommendations.item_id = items1.id" + "      AND recommendations.similar_item_id = items2.id" + " ORDER BY recommendations.similarity_value DESC LIMIT " + maxResultCount * 100;
			try (PreparedStatement preparedStatement = connect.prepareStatement(strSql))
			{
				// Parameter positions are 1-based and follow the set's iteration order, matching
				// the placeholder count.
				int i = 0;
				for (String strNodeId : nodeIds)
				{
					i++;
					preparedStatement.setString(i, strNodeId);
				}
				ResultSet results = preparedStatement.executeQuery();
				// Rows come best first, so only the first row of an id is looked at, and the list
				// stops at maxResultCount.
				HashSet<String> sAddedIds = new HashSet<>();
				while (results.next() && llResults.size() < maxResultCount)
				{
					String strFreebaseId = results.getString("items2.freebase_id");
					if (!sAddedIds.add(strFreebaseId))
					{
						continue;
					}
					float fSimValue = results.getFloat("recommendations.similarity_value");
					String strFacebookCategory = results.getString("items2.facebook_category");
					String strWildcard = results.getString("items2.ner_wildcard");
					// A row matches when its category equals a wanted type, or when the wanted
					// type starts with the wildcard minus "*". For example, "a/b*" matches
					// "a/b/c". A row is added once, at its first matching type.
					for (String strNodeType4Result : nodeTypeIds4Results)
					{
						if (strNodeType4Result.equals(strFacebookCategory))
						{
							llResults.add(new Id2Score(strFreebaseId, fSimValue, ScoreTypes.cf));
							break;
						}
						else if (strWildcard != null && strNodeType4Result.startsWith(strWildcard.replace("*", "")))
						{
							llResults.add(new Id2Score(strFreebaseId, fSimValue, ScoreTypes.cf));
							break;
						}
					}
					// This is the only branch that adds rows when no types are wanted; when types
					// are given, the loop above adds at most one entry per row.
					if (nodeTypeIds4Results.isEmpty())
					{
						llResults.add(new Id2Score(strFreebaseId, fSimValue, ScoreTypes.cf));
					}
				}
			}
		}
		return llResults;
	}

	@Documentation("<br>Gives recommendation results based on a graph approach<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeIds:</span> <span style=\"font-size:0.9em\"> the node Ids for which you want to have recommendations</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeTypeIds4Results:</span> <span style=\"font-size:0.9em\"> the types that should be returned as result</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> maxResultCount:</span> <span style=\"font-size:0.9em\"> the maximum count of result the method should return</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">a list of result Ids with their according scores,of at least one of the specified types</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">IOException</span>")
	public List<Id2Score> recommendGraphBased(@Named("nodeIds") Set<String> nodeIds, @Named("nodeTypeIds4Results") Set<String> nodeTypeIds4Results, @Named("maxResultCount") int maxResultCount) throws Exception
	{
		final LinkedList<Id2Score> llResults = new LinkedList<>();
		if (CollectionUtilz.nullOrEmpty(nodeIds))
		{
			return llResults;
		}
		if (maxResultCount <= 0)
		{
			return llResults;
		}
		HashSet<String> hsNodeIdsFinal = new HashSet<>();
		for (String strNodeId : nodeIds)
		{
			// Ids without the namespace prefix get it, so they match the graph's node ids.
			if (!strNodeId.startsWith("http://rdf.freebase.com/ns/"))
			{
				strNodeId = "http://rdf.freebase.com/ns/" + strNodeId;
			}
			hsNodeIdsFinal.add(strNodeId);
			// Each final id is printed to standard output.
			System.out.println(strNodeId);
		}
		// Each inner list is a pair: element 0 is a graph node index and element 1 is its score.
		LinkedList<LinkedList<Number>> llReco = recoTool.recommendWithIds(hsNodeIdsFinal, nodeTypeIds4Results, maxResultCount);
		for (List<Number> lNodeIndex2Score : llReco)
		{
			// The node index is turned back into an id by taking the first value of that node's
			// nodeId field.
			String strId = recoTool.getNode4NodeIndex(lNodeIndex2Score.get(0).intValue()).get("nodeId").iterator().next();
			llResults.add(new Id2Score(strId, lNodeIndex2Score.get(1).floatValue(), ScoreTypes.graph));
		}
		return llResults;
	}

	@Documentation("<br>Gives recommendation results based on a hybrid of the collaborative filtering and graph approach. Note that there are two different score types (cf and graph),<br>depending on the approach an entity was found. Thus, sorting the whole list on these scores might not be correct. Better sorting of the values for visualization<br>would be e.g. the popularity of the entities. For this reason, the method sorts by graph connectivity, if available for the entities id, which should be the case<br>if it is a freebase id.<br><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeIds:</span> <span style=\"font-size:0.9em\"> the node Ids for which you want to have recommendations</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> nodeTypeIds4Results:</span> <span style=\"font-size:0.9em\"> the types that should be returned as result</span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\"> maxResultCount:</span> <span style=\"font-size:0.9em\"> the maximum count of result the method should return</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">return </span> <span style=\"font-size:0.9em\">a list of result Ids with their according scores, of at least one of the specified types</span><br><span style=\"font-size:0.9em\"></span><br><span style=\"font-size:0.9em;font-weight:bold;color:#444444\">throws </span> <span style=\"font-size:0.9em\">Exception</span>")
	public List<Id2Score> recommendHybridBased(@Named("nodeIds") Set<String> nodeIds, @Named("nodeTypeIds4Results") Set<String> nodeTypeIds4Results, @Named("maxResultCount") int maxResultCount) throws Exception
	{
		final LinkedList<Id2Score> llResults = new LinkedList<>();
		if (CollectionUtilz.nullOrEmpty(nodeIds))
		{
			return llResults;
		}
		if (maxResultCount <= 0)
		{
			return llResults;
		}
		// Prefixed copies go to the graph search, while the CF query gets the ids as given.
		HashSet<String> hsNodeIdsFull = new HashSet<>();
		for (String strNodeId : nodeIds)
		{
			if (!strNodeId.startsWith("http://rdf.freebase.com/ns/"))
			{
				strNodeId = "http://rdf.freebase.com/ns/" + strNodeId;
			}
			hsNodeIdsFull.add(strNodeId);
		}
		List<Id2Score> llCfResults = recommendCFBased(nodeIds, nodeTypeIds4Results, maxResultCount);
		List<Id2Score> llGraphResults = recommendGraphBased(hsNodeIdsFull, nodeTypeIds4Results, maxResultCount);
		HashMap<String, Id2Score> hsUniqueResults = new HashMap<>();
		// Merging keeps one entry per id, the one with the higher score. On a tie the entry seen
		// first stays, and CF entries are seen first. For example, CF 0.4 and graph 0.7 for the
		// same id keep the graph entry. Raw scores of the two types are compared directly.
		for (Id2Score id2score : llCfResults)
		{
			// CF ids are rewritten in place to the graph's prefixed form, so that both merge per id.
			if (!id2score.id.startsWith("http://rdf.freebase.com/ns/"))
			{
				id2score.id = "http://rdf.freebase.com/ns/" + id2score.id;
			}
			Id2Score id2ScoreOld = hsUniqueResults.get(id2score.id);
			if (id2ScoreOld != null && id2ScoreOld.score < id2score.score)
			{
				hsUniqueResults.put(id2score.id, id2score);
			}
			else if (id2ScoreOld == null)
			{
				hsUniqueResults.put(id2score.id, id2score);
			}
		}
		for (Id2Score id2score : llGraphResults)
		{
			Id2Score id2ScoreOld = hsUniqueResults.get(id2score.id);
			if (id2ScoreOld != null && id2ScoreOld.score < id2score.score)
			{
				hsUniqueResults.put(id2score.id, id2score);
			}
			else if (id2ScoreOld == null)
			{
				hsUniqueResults.put(id2score.id, id2score);
			}
		}
		// An id missing from the graph gets relationCount -1 and sorts after any non-negative
		// count. The merged list is not cut back to maxResultCount. Entries come from a HashMap,
		// so results with equal counts have no fixed order.
		for (Id2Score id2score : hsUniqueResults.values())
		{
			Map<String, Collection<String>> node4NodeId = recoTool.getNode4NodeId(id2score.id);
			// Throws NumberFormatException if the stored relationCount is not a plain integer.
			int iNodeRelationCount = node4NodeId == null ? -1 : Integer.parseInt(node4NodeId.get("relationCount").iterator().next());
			id2score.relationCount = iNodeRelationCount;
			llResults.add(id2score);
		}
		// highest relation count first
		Collections.sort(llResults, Collections.reverseOrder());
		return llResults;
	}
}
