/*
 * Holds one request's URL and headers plus the response that fetch stores into it, and parses a
 * binary body format. Every length in that format is a 4-byte little-endian int, which callers
 * byte-reverse before readInt. A body starts with a length covering everything after it and a
 * header length, then a header block of length-prefixed UTF-8 strings, then records. parseStrings
 * decodes string blocks, parseRecords splits records and passes each to parseStrings, and the
 * other parse methods pick out the header or the records.
 */
package app.net;

import app.lottery.util.LotteryUtils;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpResponse {

	public String contentType;

	protected String url;

	protected Hashtable requestProperties;

	public int statusCode;

	public Vector headers;

	public String errorMessage;

	public long contentLength;

	public byte[] body;
	
	public String text;

	int length;

	/**
	 * Decodes back-to-back [length][UTF-8 bytes] entries under keys "1", "2", ... in order.
	 * Example, bytes 2,0,0,0,'a','b',1,0,0,0,'c': offset becomes 4 and "ab" is read, then offset
	 * becomes 10 and "c" is read, and the loop ends because 1+10 equals the length 11.
	 */
	public Hashtable parseStrings(byte[] body) {
		Hashtable properties = new Hashtable();
		String value = "";
		int bodyLength = body.length;
		int len = 0;
		int offset = 0;
		int i = 0;
		while ((len + offset < bodyLength)) {
			i++;

			byte[] b = new byte[4];
			// Skips the previous string and the new 4-byte prefix, so offset lands on the string's
			// first byte.
			offset += len + 4;
			b[0] = body[offset - 1];
			b[1] = body[offset - 2];
			b[2] = body[offset - 3];
			b[3] = body[offset - 4];

			len = readInt(b);
			b = new byte[len];

			for (int j = 0; j < len; j++) {
				b[j] = body[j + offset];

			}
			try {
				value = new String(b, "utf-8");
				System.out.println("==========" +  value);
			} catch (UnsupportedEncodingException e) {
			}
			properties.put(String.valueOf(i), value);
		}

		return properties;
	}

	/**
	 * Decodes the first header string (prefix at bytes 8-11, text from byte 12) as a decimal int
	 * and returns it in hex, e.g. "255" gives "ff"; if parsing fails the decoded text is returned,
	 * and a body of 12 bytes or fewer gives an empty string.
	 */
	public String  getHexCode()
	{
		byte[] body = getBody();
		String value = "";
		if (body == null)
			return null;
		if (body.length > 12) {
			byte b[] = new byte[4];
			b[0] = body[11];
			b[1] = body[10];
			b[2] = body[9];
			b[3] = body[8];
			int len = readInt(b);
			b = new byte[len];
			for (int j = 0; j < len; j++) {
				b[j] = body[j + 12];
			}
			try {
				value = new String(b, "utf-8");
				int code = Integer.parseInt(value);
				return Integer.toHexString(code);
			} catch (Exception e) {
			}

		}
		return value;
		
	}
	public HttpResponse() {
		this.statusCode = -1;
		this.contentType = "";
		this.requestProperties = new Hashtable();
		this.body = null;
		this.text = null;
	}

	public HttpResponse(String url) {
		this.statusCode = -1;
		this.contentType = "";
		this.requestProperties = new Hashtable();
		this.body = null;
		this.text = null;
		this.url = url;
	}

	/**
	 * Splits num consecutive [length][bytes] records and parses each with parseStrings; unlike
	 * string keys, record keys start at "0".
	 */
	public Hashtable parseRecords(byte[] data, int num) {
		Hashtable table = new Hashtable();
		int len = 0;
		int offset = 0;
		byte[] b = null;
		Hashtable record = new Hashtable();
		for (int i = 0; i < num; i++) {
			b = new byte[4];
			offset += len + 4;
			b[0] = data[offset - 1];
			b[1] = data[offset - 2];
			b[2] = data[offset - 3];
			b[3] = data[offset - 4];

			len = readInt(b);
			b = new byte[len];

			for (int j = 0; j < len; j++) {
				b[j] = data[j + offset];

			}

			record = parseStrings(b);
			table.put(String.valueOf(i), record);
		}

		return table;
	}

	/**
	 * Builds a big-endian int from data[0] (highest byte) down to data[3]; e.g. {0,0,1,2} gives
	 * 258.
	 */
	public static int readInt(byte[] data) {
		int i = 0;
		i = i
				| (((data[0] & 0xff) << 8) | (data[1] & 0xff));

		i = i << 8 | (data[2] & 0XFF);
		i = i << 8 | (data[3] & 0XFF);
		return i;
	}

	/**
	 * Returns the strings inside the first record, found through the length prefix right after the
	 * header; null when there is no body, it is 8 bytes or shorter, or no record bytes follow the
	 * header.
	 */
	public Hashtable parseBody() {
		byte[] body = getBody(); 
		Hashtable params = null;
		if (body == null)
			return null;
		if (body.length > 8) {
			byte b2[] = new byte[4];
			byte b3[] = new byte[4];
			b2[0] = body[3];
			b2[1] = body[2];
			b2[2] = body[1];
			b2[3] = body[0];

			b3[0] = body[7];
			b3[1] = body[6];
			b3[2] = body[5];
			b3[3] = body[4];
			int len = readInt(b2);
			int headerLen = readInt(b3);
			// len counts the 4-byte header length, the header and then the records, so a value
			// above headerLen+4 means records are present.
			if (headerLen + 4 < len) {
				int	len2 = readInt(new byte[] { body[headerLen + 8 + 3],
						body[headerLen + 8 + 2], body[headerLen + 8 + 1],
						body[headerLen + 8] });
				b3 = new byte[len2];
				for (int j = 0; j < len2; j++) {
					b3[j] = body[j+headerLen+8 +4];

				}
				params = parseStrings(b3);
			}
		}

		return  params;
	}

	public int getLength() {
		return this.length;
	}

	/**
	 * Decodes only the header block at bytes 8 to 8+headerLen-1; null for no body or one of 8
	 * bytes or fewer.
	 */
	public Hashtable parseTable() {
		byte[] body = getBody();
		Hashtable params = null;
		
		if (body == null)
			return null;
		
		for(int i=0;i<body.length;i++)
		{
			System.out.println(body[i]);
		}
		if (body.length > 8) {
			byte b2[] = new byte[4];
			byte b3[] = new byte[4];
			b2[0] = body[3];
			b2[1] = body[2];
			b2[2] = body[1];
			b2[3] = body[0];

			b3[0] = body[7];
			b3[1] = body[6];
			b3[2] = body[5];
			b3[3] = body[4];
			int len = readInt(b2);
			int headerLen = readInt(b3);
			b2 = new byte[headerLen];
			for (int j = 0; j < headerLen; j++) {
				b2[j] = body[j + 8];

			}
			params = parseStrings(b2);
		}

		return params;
	}

	/**
	 * Matches the key exactly, case included; headers must already have been set by fetch.
	 */
	public String findHeader(String key) {

		Enumeration enu = this.headers.elements();
		while (enu.hasMoreElements()) {
			String[] header = (String[]) enu.nextElement();
			if (header[0].equals(key))
				return header[1];
		}
		return null;
	}

	public String getProperty(String name) {
		return (String) this.requestProperties.get(name);
	}

	public byte[] getBody() {
		return this.body;
	}

	

	/**
	 * Header strings go to properties; header "2" is a '*'-separated list of counts, and element
	 * index says how many records to parse. When only the header is present, pages stays null.
	 */
	public ResponseData parseItem(int index) {
		Hashtable kvs = new Hashtable();
		int recordsLength = 0;
		byte[] body = getBody();

		ResponseData data = new ResponseData();
		if (body == null)
			return null;
		if (body.length > 8) {
			byte[] b1 = new byte[4];
			byte[] b2 = new byte[4];

			b1[0] = body[3];
			b1[1] = body[2];
			b1[2] = body[1];
			b1[3] = body[0];

			b2[0] = body[7];
			b2[1] = body[6];
			b2[2] = body[5];
			b2[3] = body[4];

			int len = readInt(b1);

			int headerLen = readInt(b2);
			b2 = new byte[headerLen];
			for (int j = 0; j < headerLen; j++) {
				b2[j] = body[j + 8];
			}
			kvs = parseStrings(b2);
			data.properties = kvs;
			String[] counts = LotteryUtils.split(kvs.get("2").toString(), "*");
			int itemCount = Integer.parseInt(counts[index]);
			if (headerLen + 4 >= len)
				return data;
			int start = 8 + headerLen;
			// Record block length: e.g. len 50 with headerLen 20 leaves 50-4-20 = 26 bytes,
			// starting at body[28].
			recordsLength = len - 4 - headerLen;

			byte[] recordBytes = new byte[recordsLength];
			for (int m = 0; m < recordsLength; m++) {
				recordBytes[m] = body[m + start];
			}
			data.pages = parseRecords(recordBytes, itemCount);
		}
    

		return data;
	}
	/**
	 * Works like parseItem, but counts[index+1] is the total item count, and pageCount is its
	 * ceiling division by perPage, which must not be zero; pageSize is stored as passed.
	 */
	public ResponseData parsePage(int index,int perPage,int pageSize) {
		Hashtable kvs = new Hashtable();
		Hashtable pages = new Hashtable();
		int recordsLength = 0;

		byte[] body = getBody();
		int itemCount = 1,totalCount = 1;
		ResponseData data = new ResponseData();
		if (body == null)
			return null;
		if (body.length > 8) {
			byte[] b1 = new byte[4];
			byte[] b2 = new byte[4];

			b1[0] = body[3];
			b1[1] = body[2];
			b1[2] = body[1];
			b1[3] = body[0];

			b2[0] = body[7];
			b2[1] = body[6];
			b2[2] = body[5];
			b2[3] = body[4];

			int len = readInt(b1);

			int headerLen = readInt(b2);
			b2 = new byte[headerLen];
			for (int j = 0; j < headerLen; j++) {
				b2[j] = body[j + 8];
			}
			kvs = parseStrings(b2);
			data.properties = kvs;
			String[] counts = LotteryUtils.split(kvs.get("2").toString(), "*");
			itemCount = Integer.parseInt(counts[index]);
			totalCount = Integer.parseInt(counts[index+1]);
			if (headerLen + 4 < len) {
				int start = 8 + headerLen;
				recordsLength = len - 4 - headerLen;

				byte[] recordBytes = new byte[recordsLength];
				for (int m = 0; m < recordsLength; m++) {
					recordBytes[m] = body[m + start];
				}
				pages = parseRecords(recordBytes, itemCount);
				data.pages = pages;
			}
			data.pageSize = pageSize;
			// E.g. 23 items at 10 per page give 2 full pages plus 1, so 3; 20 items give exactly
			// 2.
			if(totalCount%perPage==0)
			{
				data.pageCount = totalCount/perPage;
			}
			else 
			{
				data.pageCount = totalCount/perPage +1;
			}
		}

		return data;
	}

	public String getUrl() {
		return this.url;
	}

	public void setProperty(String key, String value) {
		this.requestProperties.put(key, value);
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setText(String text)
	{
		this.text = text;
	
	}
}
