package org.zalretix.bluerose;

/**
 * Two values kept together.
 */
public class Pair<F, S>
{
	/**
	 * Both fields start null and are read and set directly.
	 */
	public F first;
	public S second;
}
