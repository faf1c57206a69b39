/*
 * Checks how HttpResponse reads binary replies: a little-endian 32-bit total length, a header
 * length, a header of length-prefixed UTF-8 strings, then lists of such strings. The helpers build
 * bodies byte for byte: le32 and strs encode values, list adds a byte-count prefix, and reply
 * wraps a header and the rest with both lengths. The tests cover the reply code from the first
 * header string, parseBody's map keyed "1", "2" and on, and the paged and item parsers that read a
 * record count from the second header string.
 */
package app.net;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import org.junit.Test;

/** Binary replies: LE32(N) LE32(H) HEADER REST, strings are LE32(len) + UTF-8 (protocol.md 4.2). */
public class HttpResponseTest {

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    static byte[] le32(int n) {
        // Least significant byte first, so le32(258) gives the bytes 2, 1, 0, 0.
        return new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >>> 24)};
    }

    /** S(s1) S(s2) ... */
    static byte[] strs(String... values) throws Exception {
        byte[] r = new byte[0];
        // Each string is prefixed with its UTF-8 byte length, not its character count: 余额不足 is 4
        // characters but 12 bytes.
        for (String v : values) r = cat(r, le32(v.getBytes("UTF-8").length), v.getBytes("UTF-8"));
        return r;
    }

    /** LE32(B) followed by the list. */
    static byte[] list(byte[] items) {
        // The prefix is the byte length of the items, not the number of strings in them.
        return cat(le32(items.length), items);
    }

    static HttpResponse reply(byte[] header, byte[] rest) {
        HttpResponse r = new HttpResponse();
        // The first word counts the header-length word, the header and the rest, but not itself: 4
        // + header + rest.
        r.setBody(cat(le32(4 + header.length + rest.length), le32(header.length), header, rest));
        return r;
    }

    @Test
    public void workedExample6102GivesHexCodeAndStatusPair() {
        String hex = "1C000000090000000500000032343833340B0000000100000030020000004F4B";
        byte[] body = new byte[hex.length() / 2];
        // Turns each pair of hex digits into one byte.
        for (int i = 0; i < body.length; i++) body[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        HttpResponse r = new HttpResponse();
        r.setBody(body);
        assertEquals("6102", r.getHexCode());
        Hashtable p = r.parseBody();
        assertEquals(2, p.size());
        assertEquals("0", p.get("1"));
        assertEquals("OK", p.get("2"));
    }

    @Test
    public void failureReplyCarriesStatusAndUtf8Message() throws Exception {
        // 24840 is 0x6108, so getHexCode gives the numeric code written in hex.
        HttpResponse r = reply(strs("24840"), list(strs("1", "余额不足")));
        assertEquals("6108", r.getHexCode());
        Hashtable p = r.parseBody();
        assertEquals("1", p.get("1"));
        assertEquals("余额不足", p.get("2"));
    }

    @Test
    public void headerOnlyReplyHasNoBody() throws Exception {
        HttpResponse r = reply(strs("24836"), new byte[0]);
        assertEquals("6104", r.getHexCode());
        // With no list after the header, parseBody gives null, not an empty map.
        assertNull(r.parseBody());
    }

    @Test
    public void missingOrShortBodyGivesNoCode() {
        HttpResponse r = new HttpResponse();
        assertNull(r.getHexCode());
        assertNull(r.parseBody());
        // A body of twelve zero bytes has no code and gives an empty string, while no body at all
        // gives null.
        r.setBody(new byte[12]);
        assertEquals("", r.getHexCode());
    }

    @Test
    public void nonNumericCodeIsReturnedAsIs() throws Exception {
        assertEquals("abc", reply(strs("abc"), new byte[0]).getHexCode());
    }

    @Test
    public void pagedParserReadsHeaderRecordsAndRoundsPageCountUp() throws Exception {
        byte[] records = cat(list(strs("a", "b")), list(strs("c", "d", "e")));
        // The record count is read from the second header string, after its last '*': 45 here.
        HttpResponse r = reply(strs("1234", "x*2*45"), records);
        ResponseData d = r.parsePage(1, 10, 7);
        assertEquals("1234", d.properties.get("1"));
        assertEquals("x*2*45", d.properties.get("2"));
        assertEquals(2, d.pages.size());
        Hashtable first = (Hashtable) d.pages.get("0"), second = (Hashtable) d.pages.get("1");
        assertEquals("a", first.get("1"));
        assertEquals("b", first.get("2"));
        assertEquals(3, second.size());
        assertEquals("e", second.get("3"));
        assertEquals(5, d.pageCount); // ceil(45 / 10)
        // pageCount divides by the second argument; the third is kept as pageSize.
        assertEquals(7, d.pageSize);
        assertEquals(3, r.parsePage(1, 15, 7).pageCount); // 45 / 15 exactly
    }

    @Test
    public void itemParserReadsCountFromHeaderAndSkipsPagesWithoutBody() throws Exception {
        byte[] header = strs("1234", "x*2*45");
        ResponseData d = reply(header, cat(list(strs("a", "b")), list(strs("c")))).parseItem(1);
        assertEquals(2, d.pages.size());
        assertEquals("c", ((Hashtable) d.pages.get("1")).get("1"));
        // Without lists, parseItem still keeps the header properties and leaves pages null.
        ResponseData empty = reply(header, new byte[0]).parseItem(1);
        assertEquals("x*2*45", empty.properties.get("2"));
        assertNull(empty.pages);
    }
}
