/*
 * Turns graph paths and their parts into plain multimaps of strings by looking up each vertex and
 * edge in a Lucene index by its integer index. node2SimpleStrings and relation2SimpleStrings each
 * fetch the one stored document whose nodeIndex or relationIndex field equals the element's index,
 * and copy its fields. path2SimpleStrings joins up to two subgraph paths at a given start vertex.
 * It then walks the joined path back to front, calling both lookups to build an alternating
 * vertex, relation, vertex list.
 */
package dfki.km.tweekreco.graph;

import de.dfki.inquisition.collections.MultiValueHashMap;
import de.dfki.km.jade.graph.core.CorePath;
import de.dfki.km.jade.graph.core.CoreVertex;
import de.dfki.km.jade.graph.search.SubGraph;

import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.TopDocs;

public class Simplifier
{
	public static MultiValueHashMap<String, String> node2SimpleStrings(CoreVertex node, IndexSearcher indexSearcher) throws IOException
	{
		// Equal inclusive bounds make the range query an exact match on the index. Only one hit is
		// fetched, but totalHits still counts every match, which the duplicate check below relies
		// on.
		TopDocs topDocs = indexSearcher.search(NumericRangeQuery.newIntRange("nodeIndex", node.getIndex(), node.getIndex(), true, true), 1);
		if (topDocs.totalHits < 1)
		{
			Logger.getLogger(Simplifier.class.getName()).warning("found no index entry for relation id " + node.getIndex());
			// A missing entry yields null rather than an empty map, and path2SimpleStrings puts
			// that null straight into its list.
			return null;
		}
		if (topDocs.totalHits > 1)
		{
			throw new IllegalStateException("There is more than one lucene node entry for index: " + node.getIndex());
		}
		Document doc = indexSearcher.doc(topDocs.scoreDocs[0].doc);
		// The map is backed by lists, so a field name stored several times keeps all its values in
		// stored order.
		MultiValueHashMap<String, String> hsSimpleDoc = new MultiValueHashMap<String, String>(LinkedList.class);
		for (IndexableField field : doc.getFields())
		{
			String strKey = field.name();
			String strValue = field.stringValue();
			hsSimpleDoc.add(strKey, strValue);
		}
		return hsSimpleDoc;
	}

	public static LinkedList<MultiValueHashMap<String, String>> path2SimpleStrings(SubGraph<CoreVertex, IndexedEdge<CoreVertex>> subGraph, CoreVertex startNode, IndexSearcher indexSearcher) throws IOException
	{
		if (subGraph == null)
		{
			return new LinkedList<MultiValueHashMap<String, String>>();
		}
		if (subGraph.getPaths().size() == 0)
		{
			return new LinkedList<MultiValueHashMap<String, String>>();
		}
		// More than two paths throws, so at most one path from startNode and one other path are
		// joined.
		if (subGraph.getPaths().size() > 2)
		{
			throw new IllegalStateException("subGraph has more than 2 internal paths");
		}
		LinkedList<MultiValueHashMap<String, String>> llNodesAndRelations = new LinkedList<MultiValueHashMap<String, String>>();
		CorePath<CoreVertex, IndexedEdge<CoreVertex>> startPath = null;
		CorePath<CoreVertex, IndexedEdge<CoreVertex>> otherPath = null;
		// If two paths both start at startNode, the later one becomes startPath and otherPath
		// stays null.
		for (CorePath<CoreVertex, IndexedEdge<CoreVertex>> path : subGraph.getPaths())
		{
			if (path.getStartVertex().equals(startNode))
			{
				startPath = path;
			}
			else
			{
				otherPath = path;
			}
		}
		if (startPath == null)
		{
			throw new IllegalStateException("found no subgraph path with given start node");
		}
		CorePath<CoreVertex, IndexedEdge<CoreVertex>> finalPath;
		if (otherPath == null)
		{
			finalPath = startPath;
		}
		else
		{
			finalPath = startPath.append(otherPath);
		}
		// Walks from the full path to ever shorter parents, inserting at the front so the list
		// reads from the start. For A-e1-B-e2-C it goes [C], [e2, C], [B, e2, C], [e1, B, e2, C],
		// then [A, e1, B, e2, C].
		for (; finalPath != null; finalPath = finalPath.getParent())
		{
			CoreVertex currentEndVertex = finalPath.getEndVertex();
			llNodesAndRelations.add(0, node2SimpleStrings(currentEndVertex, indexSearcher));
			IndexedEdge<CoreVertex> currentEndEdge = finalPath.getEndEdge();
			// Where a path has no end edge, only its vertex is added.
			if (currentEndEdge != null)
			{
				llNodesAndRelations.add(0, relation2SimpleStrings(currentEndEdge, indexSearcher));
			}
		}
		return llNodesAndRelations;
	}

	public static MultiValueHashMap<String, String> relation2SimpleStrings(IndexedEdge<CoreVertex> relation, IndexSearcher indexSearcher) throws IOException
	{
		TopDocs topDocs = indexSearcher.search(NumericRangeQuery.newIntRange("relationIndex", relation.getIndex(), relation.getIndex(), true, true), 1);
		if (topDocs.totalHits < 1)
		{
			Logger.getLogger(Simplifier.class.getName()).warning("found no index entry for relation id " + relation.getIndex());
			return null;
		}
		if (topDocs.totalHits > 1)
		{
			throw new IllegalStateException("There is more than one lucene relation entry for index: " + relation.getIndex());
		}
		Document doc = indexSearcher.doc(topDocs.scoreDocs[0].doc);
		MultiValueHashMap<String, String> hsSimpleDoc = new MultiValueHashMap<String, String>(LinkedList.class);
		for (IndexableField field : doc.getFields())
		{
			String strKey = field.name();
			String strValue = field.stringValue();
			hsSimpleDoc.add(strKey, strValue);
		}
		// The endpoint indices let a caller match this relation to the node maps from
		// node2SimpleStrings.
		hsSimpleDoc.add("sourceNode", String.valueOf(relation.getSource().getIndex()));
		hsSimpleDoc.add("targetNode", String.valueOf(relation.getTarget().getIndex()));
		return hsSimpleDoc;
	}
}
