package org.zalretix.bluerose;

import java.util.Vector;

/**
 * Helpers shared by the encoding and the event values.
 */
public class Util
{
	public static byte[] convertByteVectorToArray(Vector<Byte> vector)
	{
		// A null element throws NullPointerException when unboxed.
		byte[] array = new byte[vector.size()];
		for (int i=0;i<array.length;i++) {
			array[i] = vector.get(i).byteValue();
		}
		return array;
	}
	
	/**
	 * Orders two sequences element by element, then by length.
	 * @return Negative if a goes first, 0 if both are equal, positive if b goes first.
	 */
	public static <T extends Comparable<T>> int compare(Vector<T> a, Vector<T> b)
	{
		int size = Math.min(a.size(), b.size());
		for (int i=0;i<size;i++) {
			int result = a.get(i).compareTo(b.get(i));
			if (result != 0)
				return result;
		}
		// Equal prefixes put the shorter first: [1,2] against [1,2,0] gives -1.
		return a.size() - b.size();
	}
}
