/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class CollectionUtilz
{
	@SafeVarargs
	public static <T> ArrayList<T> createArrayList(T... values)
	{
		return new ArrayList<T>(Arrays.asList(values));
	}

	public static <T> HashSet<T> createHashSet(T[] values)
	{
		return new HashSet<T>(Arrays.asList(values));
	}

	public static boolean nullOrEmpty(Collection<?> collection)
	{
		return collection == null || collection.isEmpty();
	}

	public static short[] convertToSimpleShort(Collection<Short> values)
	{
		short[] shaValues = new short[values.size()];
		int i = 0;
		for (Short value : values)
			shaValues[i++] = value;
		return shaValues;
	}

	public static double[] convertToSimpleDouble(Collection<Double> values)
	{
		return values.stream().mapToDouble(Double::doubleValue).toArray();
	}
}
