/*
 * Checks PersistentCache and RmsFacade over the emulator's record store. PersistentCache keeps
 * key–value pairs in memory and writes them as a single record only on save, for strings, or
 * saveBinary, for byte arrays; reopening the store by name reads that record back. Each test uses
 * its own store name, so records left by one test never reach another, and each has a 5-second
 * timeout.
 */
package app.rms;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui3.Emu;

/** PersistentCache and RmsFacade over MicroEmulator's RMS (RecordStore goes through MIDletBridge). */
public class PersistentCacheTest {

    @BeforeClass
    public static void memoryStore() throws Exception {
        // The record store needs the emulator running, so it is started once for the class.
        Emu.start();
    }

    @Test(timeout = 5000)
    public void savedPairsAreReadBackAfterReopen() {
        PersistentCache pc = PersistentCache.open("PersistentCacheTest1", 0);
        pc.put("sysdlname", "user1");
        pc.put("list", "1,3,0,2,");
        pc.put("name", "é双色球"); // 2- and 3-byte UTF-8 chars: the reader advances by utf8Length
        // An empty value must come back as "", unlike a missing key, which reads null.
        pc.put("empty", "");
        pc.save();
        pc.close();

        PersistentCache again = PersistentCache.open("PersistentCacheTest1", 0);
        assertEquals("user1", again.getString("sysdlname"));
        assertEquals("1,3,0,2,", again.getString("list"));
        assertEquals("é双色球", again.getString("name"));
        assertEquals("", again.getString("empty"));
        // All four pairs go into one record.
        assertEquals(1, again.getRecordCount());
    }

    @Test(timeout = 5000)
    public void putAloneIsNotPersistedAndLaterSaveRewritesRecordOne() {
        PersistentCache pc = PersistentCache.open("PersistentCacheTest2", 0);
        pc.put("syscheck", "1");
        // Closing without save drops the put, so reopening finds no value.
        pc.close();
        assertNull(PersistentCache.open("PersistentCacheTest2", 0).getString("syscheck"));

        pc = PersistentCache.open("PersistentCacheTest2", 0);
        pc.put("syscheck", "1");
        pc.save();
        // The second save rewrites record 1 in place instead of adding a record, so the count
        // stays 1.
        pc.put("syscheck", "0");
        pc.save();
        pc.close();
        PersistentCache again = PersistentCache.open("PersistentCacheTest2", 0);
        assertEquals("0", again.getString("syscheck"));
        assertEquals(1, again.getRecordCount());
    }

    @Test(timeout = 5000)
    public void aTruncatedRecordOpensWithTheWholePairsAndABinaryValueLeavesTheRecordWhole() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // writeUTF writes a 2-byte length and then the bytes; the last key has no value after it,
        // as in a record cut short.
        d.writeUTF("sysdlname");
        d.writeUTF("user1");
        d.writeUTF("syscheck"); // its value is missing
        RecordStore rs = RecordStore.openRecordStore("PersistentCacheTest3", true);
        rs.addRecord(b.toByteArray(), 0, b.size());
        rs.closeRecordStore();
        PersistentCache pc = PersistentCache.open("PersistentCacheTest3", 0);
        assertEquals("user1", pc.getString("sysdlname"));

        pc.put("bytes", new byte[] { 1 }); // a string store holds only strings
        pc.save();
        pc.close();
        rs = RecordStore.openRecordStore("PersistentCacheTest3", false);
        // Only sysdlname=user1 is written back: 2 + 9 bytes for the key and 2 + 5 for the value,
        // 18 in all; neither the key without a value nor the byte value is kept.
        assertEquals("the pair alone", 2 + 9 + 2 + 5, rs.getRecord(1).length);
        rs.closeRecordStore();
    }

    @Test(timeout = 5000)
    public void aSaveAfterDeletingTheRecordIsReadBack() {
        PersistentCache pc = PersistentCache.open("PersistentCacheTest4", 0);
        pc.put("list", "1,3,0,2,");
        pc.save();
        // Saving after record 1 is deleted must not fail, and the last save's value is what the
        // store reopens with.
        pc.deleteRecord(1);
        pc.save();
        pc.put("list", "2,0,");
        pc.save();
        pc.close();
        PersistentCache again = PersistentCache.open("PersistentCacheTest4", 0);
        assertNotNull(again);
        assertEquals("2,0,", again.getString("list"));
    }

    @Test(timeout = 5000)
    public void binaryPairsAreReadBackAfterReopen() {
        // Opened with 1 and saved with saveBinary, the byte arrays come back unchanged, including
        // the 0 and -1 bytes.
        PersistentCache pc = PersistentCache.open("PersistentCacheTest5", 1);
        pc.put("a", new byte[] { 1, 0, -1 });
        pc.put("b", new byte[] { 7 });
        pc.saveBinary();
        pc.close();
        PersistentCache again = PersistentCache.open("PersistentCacheTest5", 1);
        assertArrayEquals(new byte[] { 1, 0, -1 }, again.getBytes("a"));
        assertArrayEquals(new byte[] { 7 }, again.getBytes("b"));
    }

    @Test(timeout = 5000)
    public void rmsFacadeKeepsTheLastKey() {
        try {
            // After init with 2, keys 1 and 2 hold separate ints.
            assertTrue(RmsFacade.init("PersistentCacheTest6", 2));
            RmsFacade.setInt(1, 5);
            RmsFacade.setInt(2, 7);
            assertEquals(5, RmsFacade.getInt(1));
            assertEquals(7, RmsFacade.getInt(2));
        } finally {
            // Runs even when an assert fails.
            RmsFacade.init("RmsFacade", 0); // back to no keys, as the MIDlet leaves it
        }
    }
}
