package dfki.km.tweekreco.ner;

/**
 * A named entity found in a text: a node of the Freebase graph.
 */
public class NerEntity
{
	/** The Freebase node id. */
	public String	id;
	public String	label;
	/** The words as they stand in the text. */
	public String	textTrigger;
	/** 1 divided by the number of nodes that carry the same label. */
	public float	score;

	public NerEntity(String id, String label)
	{
		this.id = id;
		this.label = label;
	}
}
