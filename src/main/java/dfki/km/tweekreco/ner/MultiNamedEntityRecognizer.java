package dfki.km.tweekreco.ner;

import dfki.km.tweekreco.GlobalConstants;
import dfki.km.tweekreco.GlobalConstants.NodeAndRelationProperties;
import dfki.km.tweekreco.lucene.LetterOrDigitLowerCaseAnalyzer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Bits;

/**
 * Finds the nodes of the Freebase graph that a text names. The gazetteer is the node labels of
 * the Jade index that the Freebase import writes; it serves every text domain. After init the
 * recognizer is only read, so several threads may use it at once.
 */
public class MultiNamedEntityRecognizer
{
	/** A word of a text with its position. */
	protected static class Word
	{
		public final String	text;
		public final int	start;
		public final int	end;

		public Word(String text, int start, int end)
		{
			this.text = text;
			this.start = start;
			this.end = end;
		}
	}

	/** The words of a label as the Jade index analyzes them, joined by blanks, to its nodes. */
	protected final HashMap<String, List<NerEntity>>	m_hsLabelWords2Nodes	= new HashMap<String, List<NerEntity>>();
	protected int										m_iMaxLabelWordCount	= 0;
	protected final Analyzer							m_labelAnalyzer			= new LetterOrDigitLowerCaseAnalyzer();

	/**
	 * Loads the gazetteer from the Jade index. Without that index nothing will be found.
	 */
	public MultiNamedEntityRecognizer init()
	{
		String strIndexPath = GlobalConstants.strAppBasePath + "jadeGraph/index";
		try (DirectoryReader reader = DirectoryReader.open(new SimpleFSDirectory(new File(strIndexPath))))
		{
			Bits liveDocs = MultiFields.getLiveDocs(reader);
			HashSet<String> sFields2Load = new HashSet<String>(Arrays.asList(NodeAndRelationProperties.nodeId, NodeAndRelationProperties.label));
			for (int i = 0; i < reader.maxDoc(); i++)
			{
				if (liveDocs != null && !liveDocs.get(i))
					continue;
				Document doc = reader.document(i, sFields2Load);
				String strNodeId = doc.get(NodeAndRelationProperties.nodeId);
				String strLabel = doc.get(NodeAndRelationProperties.label);
				if (strNodeId == null || strLabel == null)
					continue;

				List<String> lLabelWords = new ArrayList<String>();
				for (Word word : words(strLabel))
					lLabelWords.add(word.text);
				if (lLabelWords.isEmpty())
					continue;
				m_hsLabelWords2Nodes.computeIfAbsent(String.join(" ", lLabelWords), k -> new ArrayList<NerEntity>()).add(new NerEntity(strNodeId, strLabel));
				m_iMaxLabelWordCount = Math.max(m_iMaxLabelWordCount, lLabelWords.size());
			}
			Logger.getLogger(MultiNamedEntityRecognizer.class.getName()).info("loaded " + m_hsLabelWords2Nodes.size() + " different node labels");
		}
		catch (IOException e)
		{
			Logger.getLogger(MultiNamedEntityRecognizer.class.getName()).warning("Found no Jade index under " + strIndexPath + ", no named entities will be recognized: " + e);
		}
		return this;
	}

	/**
	 * Every run of consecutive words of the text that equals a whole node label gives one entity
	 * per node with that label. Highest scores first, at most iMaxEntities.
	 */
	public NerEntity[] recognizeNamedEntities(String strDomain, String strText, int iMaxEntities) throws IOException
	{
		List<Word> lWords = words(strText);
		Map<String, NerEntity> hsNodeId2Entity = new LinkedHashMap<String, NerEntity>();
		for (int iStart = 0; iStart < lWords.size(); iStart++)
		{
			StringBuilder strbRun = new StringBuilder();
			for (int iEnd = iStart; iEnd < lWords.size() && iEnd - iStart < m_iMaxLabelWordCount; iEnd++)
			{
				if (iEnd > iStart)
					strbRun.append(' ');
				strbRun.append(lWords.get(iEnd).text);
				List<NerEntity> lNodes = m_hsLabelWords2Nodes.get(strbRun.toString());
				if (lNodes == null)
					continue;
				for (NerEntity node : lNodes)
				{
					if (hsNodeId2Entity.containsKey(node.id))
						continue;
					NerEntity entity = new NerEntity(node.id, node.label);
					entity.textTrigger = strText.substring(lWords.get(iStart).start, lWords.get(iEnd).end);
					entity.score = 1f / lNodes.size();
					hsNodeId2Entity.put(node.id, entity);
				}
			}
		}
		return hsNodeId2Entity.values().stream().sorted(Comparator.comparing((NerEntity entity) -> entity.score).reversed()).limit(iMaxEntities)
				.toArray(NerEntity[]::new);
	}

	protected List<Word> words(String strText) throws IOException
	{
		List<Word> lWords = new ArrayList<Word>();
		try (TokenStream tokenStream = m_labelAnalyzer.tokenStream(NodeAndRelationProperties.label, strText))
		{
			CharTermAttribute term = tokenStream.addAttribute(CharTermAttribute.class);
			OffsetAttribute offset = tokenStream.addAttribute(OffsetAttribute.class);
			tokenStream.reset();
			while (tokenStream.incrementToken())
				lWords.add(new Word(term.toString(), offset.startOffset(), offset.endOffset()));
			tokenStream.end();
		}
		return lWords;
	}
}
