/*
 * A graph vertex carrying an optional array of short type codes, where null means it has no types.
 */
package dfki.km.tweekreco.graph;

import de.dfki.km.jade.graph.core.CoreVertex;

public class TypedVertex extends CoreVertex
{
	protected short[] m_types = null;

	public TypedVertex()
	{
	}

	public TypedVertex(short[] types)
	{
		setTypes(types);
	}

	public short[] getTypes()
	{
		return this.m_types;
	}

	public void setTypes(short[] types)
	{
		// An empty array is stored as null, so callers need to check only for null.
		if (types != null && types.length == 0)
		{
			this.m_types = null;
			return;
		}
		this.m_types = types;
	}
}
