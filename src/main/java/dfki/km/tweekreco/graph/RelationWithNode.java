package dfki.km.tweekreco.graph;

/**
 * A relation together with the node at its other end.
 */
public class RelationWithNode<R, N>
{
	public R	relation;
	public N	node;

	public RelationWithNode(R relation, N node)
	{
		this.relation = relation;
		this.node = node;
	}
}
