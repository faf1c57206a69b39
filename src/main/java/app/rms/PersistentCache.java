package app.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This class is used to stash a collection of strings or binary objects
 * to the persistent store. The class provides an internal
 * caching providing OO semantics for handling the collections.
 */

public class PersistentCache {

    /**
     * the RMS instance
     */
    private RecordStore store;

    /**
     * the session cache
     */
    private Hashtable cache = new Hashtable();

    /**
     * Private constructor to prevent direct instantiation of this class.
     */
    private PersistentCache(final String name) throws RecordStoreException {
        // The second argument creates the store when it is missing, so opening a new name yields
        // an empty store rather than an error.
        store = RecordStore.openRecordStore(name, true);
    }

    /**
     * appends a new record to the record store
     * @param record
     */
    private void appendRecord(final byte[] record) {
        try {
            // On failure the error is only printed, so save() gives the caller no sign that
            // nothing was persisted.
            store.addRecord(record, 0, record.length);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * close the store
     */
    public void close() {
        try {
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * delete a store by name
     * @param name
     */
    public void deleteStore(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete a record by offset in the store
     * @param idx
     */
    public void deleteRecord(final int idx) {
        try {
            // Record ids in the record store start at 1. Deleting the cache's record empties the
            // store, and the next save() adds it again under a new id.
            store.deleteRecord(idx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a value from the cachen the params is kept in the
     * string format 
     * @param key The key for the data to retrieve.
     * @return the key value retrieved or null if not found in the store
     */
    public String getString(String key) {
        // This reads only the in-memory table. Entries loaded from the record and entries added by
        // put() are returned the same way until save() writes them back.
        return (String) cache.get(key);
    }

    /**
     * Gets a value from the cachen the params is kept in the
     * bytes format 
     * @param key The id for the data to retrieve.
     * @return the id value retrieved or null if not found in the store
     */
    public byte[] getBytes(String key) {
        // A key that was stored with put(String, String) makes this cast throw ClassCastException.
        return (byte[]) cache.get(key);
    }

    /**
     * counts the current number of records in the store
     * @return number of records on success, -1 on failure
     */
    private byte countRecords() {
        // -1 is the failure marker. The cast to byte wraps, so 128 records reads as -128 and 255
        // records reads as -1.
        byte ret = -1;
        try {
            ret = (byte) store.getNumRecords();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Loads the string caching the class is using. This could be a bit more 
     * intelligent with multiple records, but the reality is that it's simply
     * assumed we can load everything into one record.
     */
    private boolean loadStringCache() {
        boolean ret = false;
        // The whole cache lives in the store's one record.
        byte[] buf = readFirstRecord();
        if (buf != null) {
            ret = parseStringPairs(buf);
        }
        return ret;
    }

    /**
     * Loads the byte array caching the class is using. This could be a bit more 
     * intelligent with multiple records, but the reality is that it's simply
     * assumed we can load everything into one record.
     */
    private boolean loadBytesCache() {
        boolean ret = false;
        byte[] buf = readFirstRecord();
        if (buf != null) {
            ret = parseMixedRecord(buf);
        }
        return ret;
    }

    /**
     * prints the cache keys next to the record ids of the store
     * @return the last record id visited, 0 if none
     */
    public int dumpRecords(final String name) {
        int ret = 0;
        try {
            System.out.println("name=" + name);
            // The record ids and the cache keys are walked side by side. A cache with fewer keys
            // than records throws NoSuchElementException, which is caught below.
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            Enumeration e = cache.keys();
            System.out.println("num=" + re.numRecords());
            while (re.hasNextElement()) {
                String s = (String) e.nextElement();
                ret = re.nextRecordId();
                System.out.println("s=" + s);
                System.out.println("id=" + ret);
            }
        } catch (Exception re) {
            re.printStackTrace();
        }
        return ret;
    }

    /**
     * get the size of the store
     * @return the number of records, 0 on failure
     */
    public int getRecordCount() {
        int ret = 0;
        try {
            ret = store.getNumRecords();
        } catch (Exception re) {
            re.printStackTrace();
        }
        return ret;
    }

    /**
     * retrieve the first record
     * @return the first record or null
     */
    private byte[] readFirstRecord() {
        byte[] buf = null;
        try {
            // A store that exists but has never been saved has no record, so this returns null
            // and the load reports false.
            buf = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return buf;
    }

    /**
     * loads the string cache
     * @return true upon success, false otherwise 
     */
    private boolean loadStrings() {
        boolean ret = true;
        // Zero records counts as success with an empty cache. More than one record also succeeds,
        // but nothing is loaded.
        byte numrec = countRecords();
        if (numrec == -1) {
            ret = false;
        } else if (numrec == 1) {
            ret = loadStringCache();
        }
        return ret;
    }

    /**
     * loads the binary cache
     * @return true upon success, false otherwise 
     */
    private boolean loadBinary() {
        boolean ret = true;
        byte numrec = countRecords();
        if (numrec == -1) {
            ret = false;
        } else if (numrec == 1) {
            ret = loadBytesCache();
        }
        return ret;
    }

    /**
     * parses a record of serialized string pairs
     * @param buf 
     * @return true upon success, false otherwise 
     */
    private boolean parseStringPairs(final byte[] buf) {
        ByteArrayInputStream byteInput = new ByteArrayInputStream(buf);
        DataInputStream dataInput = new DataInputStream(byteInput);
        int i = 0;
        int s = buf.length;
        // The loop advances i by the computed encoded sizes instead of the bytes actually
        // consumed. If readUTF fails, the loop stops with the pairs read so far.
        while (i < s) {
            try {
                String key = dataInput.readUTF();
                String value = dataInput.readUTF();
                // Each writeUTF entry takes a 2-byte length plus its modified UTF-8 bytes. For
                // example, "ab" and "c" give 4 + 3 = 7.
                i += (utf8Length(key) + utf8Length(value));
                cache.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return true; // also when a read failed
    }

    /**
     * parses a record
     * @param buf
     * @return true upon success
     */
    private boolean parseMixedRecord(final byte[] buf) {
        ByteArrayInputStream byteInput = new ByteArrayInputStream(buf);
        DataInputStream dataInput = new DataInputStream(byteInput);
        int i = 0;
        int s = buf.length;
        // Each value is read into its own array, of the length saved before it.
        while (i < s) {
            try {
                String key = dataInput.readUTF();
                byte[] value = new byte[dataInput.readInt()];
                dataInput.readFully(value);
                i += (utf8Length(key) + 4 + value.length);
                cache.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return true; // also when a read failed
    }

    /**
     * Opens a PersistentCache store.
     * @param  name the name of the store.
     * @return the PersistentCache or null if the operation was not successful.
     */
    private static PersistentCache openStore(String name) {
        PersistentCache pc = null;
        try {
            pc = new PersistentCache(name);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return pc;
    }

    /**
     * Opens a PersistentCache store caching string pairs (type 0) or
     * string/byte[] pairs (any other type)
     * @param name the name of the store.
     */
    public static PersistentCache open(String name, int type) {
        PersistentCache pc = openStore(name);
        // Type 0 loads string pairs, and any other type loads string/byte[] pairs. Saving must use
        // the matching save() or saveBinary().
        if (type == 0) {
            if ((pc != null) && (!pc.loadStrings())) {
                pc.close();
                pc = null;
            }
        } else if ((pc != null) && (!pc.loadBinary())) {
            pc.close();
            pc = null;
        }
        return pc;
    }

    /**
     * puts a string pair into the cache
     * @param key
     * @param value
     */
    public void put(final String key, final String value) {
        cache.put(key, value);
    }

    /**
     * puts a string/byte[] pair into the cache
     * @param key
     * @param value
     */
    public void put(final String key, final byte[] value) {
        cache.put(key, value);
    }

    /**
     * Compute the length of a string in UTF8 format.
     * 
     * @return the size of the string if it was expressed in UTF
     */
    private int utf8Length(final String str) {
        // The 2 covers the unsigned length prefix that writeUTF puts before the bytes.
        int stringLength = 2;
        int stringChar;
        char[] stringCharArray;

        stringCharArray = new char[str.length()];
        str.getChars(0, str.length(), stringCharArray, 0);

        for (int i = 0; i < stringCharArray.length; i++) {
            stringChar = stringCharArray[i];

            if (stringChar >= 0x0001 && stringChar <= 0x007F) {
                stringLength++;
            } else if (stringChar > 0x07FF) {
                stringLength += 3;
            } else {
                stringLength += 2;
            }
        }
        return stringLength;
    }

    /**
     * Compute the length of a byte[] in UTF8 format.
     * 
     * @return the size of the string if it was expressed in UTF
     */
    private int byteLength(final byte[] bytes) {
        int stringLength = 2;

        for (byte b : bytes) {
            // A byte is never above 0x07FF, so each byte counts as 1 or 2 here. Zero and negative
            // bytes count as 2.
            if (b >= 0x0001 && b <= 0x007F) {
                stringLength++;
            } else if (b > 0x07FF) {
                stringLength += 3;
            } else {
                stringLength += 2;
            }
        }
        return stringLength;
    }

    /**
     * Save the content of this cache.  
     */

    public void save() {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);
        Enumeration e = cache.keys();
        String key;
        while (e.hasMoreElements()) {
            try {
                key = (String) e.nextElement();
                // Every value is cast to String before its key is written. A binary entry makes
                // the cast fail and is printed, and is left out of the record.
                String value = (String) cache.get(key);
                dataOutput.writeUTF(key);
                dataOutput.writeUTF(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The first save must add the record. Later saves overwrite it.
        if (countRecords() == 0) {
            appendRecord(byteOutput.toByteArray());
        } else {
            writeFirstRecord(byteOutput.toByteArray());
        }
    }

    /**
     * Save the content of this a byte[] pair cache   
     */
    public void saveBinary() {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);
        Enumeration e = cache.keys();
        String key;
        while (e.hasMoreElements()) {
            try {
                key = (String) e.nextElement();
                byte[] buf = (byte[]) cache.get(key);
                dataOutput.writeUTF(key);
                // The bytes follow a 4-byte length, so a reader can tell where a value ends.
                dataOutput.writeInt(buf.length);
                dataOutput.write(buf, 0, buf.length);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (countRecords() == 0) {
            appendRecord(byteOutput.toByteArray());
        } else {
            writeFirstRecord(byteOutput.toByteArray());
        }
    }

    /**
     * Write a record to the first slot in the record store
     * @param record
     */
    private void writeFirstRecord(final byte[] record) {
        try {
            store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), record, 0, record.length);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
