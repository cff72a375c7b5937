package org.zalretix.bluerose;

/**
 * Name and category a servant is known by.
 *
 */
public class Identity	{

	/**
	 * With category, forms the "category::name" key that DevicePool stores servants under.
	 */
	public String id_name = "";
	
	public String category = "";

}
