package app.rms;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui3.Emu;

/** PersistentCache over MicroEmulator's in-memory RMS (RecordStore goes through MIDletBridge). */
public class PersistentCacheTest {

    @BeforeClass
    public static void memoryStore() throws Exception {
        Emu.start();
    }

    @Test(timeout = 5000)
    public void savedPairsAreReadBackAfterReopen() {
        PersistentCache pc = PersistentCache.open("PersistentCacheTest1", 0);
        pc.put("sysdlname", "user1");
        pc.put("list", "1,3,0,2,");
        pc.put("name", "é双色球"); // 2- and 3-byte UTF-8 chars: the reader advances by utf8Length
        pc.put("empty", "");
        pc.save();
        pc.close();

        PersistentCache again = PersistentCache.open("PersistentCacheTest1", 0);
        assertEquals("user1", again.getString("sysdlname"));
        assertEquals("1,3,0,2,", again.getString("list"));
        assertEquals("é双色球", again.getString("name"));
        assertEquals("", again.getString("empty"));
        assertEquals(1, again.getRecordCount());
    }

    @Test(timeout = 5000)
    public void putAloneIsNotPersistedAndLaterSaveRewritesRecordOne() {
        PersistentCache pc = PersistentCache.open("PersistentCacheTest2", 0);
        pc.put("syscheck", "1");
        pc.close();
        assertNull(PersistentCache.open("PersistentCacheTest2", 0).getString("syscheck"));

        pc = PersistentCache.open("PersistentCacheTest2", 0);
        pc.put("syscheck", "1");
        pc.save();
        pc.put("syscheck", "0");
        pc.save();
        pc.close();
        PersistentCache again = PersistentCache.open("PersistentCacheTest2", 0);
        assertEquals("0", again.getString("syscheck"));
        assertEquals(1, again.getRecordCount());
    }
}
