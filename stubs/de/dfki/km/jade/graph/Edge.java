/*
 * Stand-in for the maker's Jade graph library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.km.jade.graph;

public interface Edge<V extends Vertex>
{
	V getSource();

	V getTarget();
}
