/*
 * Result of parseItem and parsePage: header properties, parsed records, paging counts.
 */
package app.net;

import java.util.Hashtable;

public class ResponseData {

	public Hashtable options;

	public Hashtable attributes;

	public Hashtable properties;

	public Hashtable pages;

	public int pageSize;

	public int pageCount;


}
