package app.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * A facade for the native MIDP RMS methods. No serialization is performed at
 * the RMS API level: each record corresponds to one field in an object. This 
 * gives: 
 * 
 * <ul>
 * <li>Easy recovery from fields that are unavailable at read time</li>
 * <li>Seamless add/remove of fields</li>
 * <li>No need to create and load the data into the record store in the RMS order.
 * </ul>
 */
public final class RmsFacade {
    /**
     * writes a FALSE into an RMS field
     */
    private final static byte[] falseBytes = new byte[] { 0 };
    
    /**
     * writes a TRUE into an RMS field
     */
    private final static byte[] trueBytes = new byte[] { 1 };
    
    /**
     * writes a NULL value into an RMS field
     */
    private final static byte[] emptyData = new byte[] {};
    
    /**
     * the RMS instance encapsulated by the class
     */
    private static RecordStore store = null;
    
    /**
     * name of the RMS record store file
     */
    private static String storeName = "RmsFacade";
    
    /**
     * number of unique fields the key table holds
     */
    private static int keyLimit;
    
    /**
     * current highest key
     */
    private static int keyCounter = 0;
    
    /**
     * key table
     */
    private static byte[] keyTable;
    
    /**
     * a listener for handling changes on the <code>RecordStore</code> object
     */
    private static final RecordListener listener = new RecordChangeListener();
    
    /**
     * Constructor prevents direct instantiation of this class.
     */
    private RmsFacade() {
        /* cannot be instantiated */
    }
    
    /**
     * Initialize the RmsFacade system. This method must be called before any other calls.
     * 
     * This method WILL NOT be called for you when your application starts up.  You 
     * have to call it before using the facade.
     * 
     * @param appname global identifier for your app's instance of its RMS
     * @param keysused the number of RmsFacade keys used by your application
     * @return true on success false if it could not been initiated.
     */
    public static boolean init(final String appname, final int keysused) {
        // A null or blank name is rejected before any store is touched.
        if (appname == null || appname.trim().length() == 0) {
            return false;
        }
        
        // The open handle belongs to the old name, so it is closed before storeName changes.
        if ((!appname.equals(storeName)) && (store != null)) {
            closeStore();
        }
        
        storeName = appname;
        keyLimit = keysused;
        boolean initKeyTable = false;
        
        try {
            // a bit awkward but we need to catch RMS errors
            // if they occur on the storage we would prefer to 
            // just reset the key table without throwing up on
            // the system which would probably scare the user too.            
            if (openStore().getNumRecords() == 0) {
                initKeyTable = true;
            } else {
                try {
                    keyTable = openStore().getRecord(1);
                    
                    // A stored table sized for a different key count does not match this layout.
                    // The store is wiped and rebuilt, and every saved field is lost.
                    if ((keyTable != null) && (keyTable.length != keyLimit * 2)) { 
                        closeStore();
                        RecordStore.deleteRecordStore(storeName);
                        initKeyTable = true;
                    }
                } catch (RecordStoreException rse) {
                    initKeyTable = true;
                    closeStore(); // reset the record store
                    RecordStore.deleteRecordStore(storeName); 
                }
            }
            
            if (initKeyTable) {
                keyTable = new byte[keyLimit * 2];
                // On a store that is empty or was just deleted, this add produces record id 1,
                // which is where the key table is expected.
                openStore().addRecord(keyTable, 0, keyTable.length);
            }
        } catch (Throwable t) {
            return false;
        }
        
        return true;
    }    
    
    /**
     * set the flag of a given key
     * @param  key the key of the record to set
     * @param  f true the value is set to true false it's set to false.
     */
    public static void setFlag(int key, boolean f) {
        // -1 is what nextKey() returns past the limit. Writes for it are dropped without error in
        // every setter.
        if (key == -1) {
            return;
        }
        
        if (f) {
            writeRecord(key, trueBytes);
        } else {
            writeRecord(key, falseBytes);
        }
    }
    
    /**
     * set an integer
     * @param key the key of the record to set
     * @param value the value to set
     */
    public static void setInt(int key, int value) {
        if (key == -1) {
            return;
        }
        
        byte[] data = new byte[4];
        // Big-endian order, matching getInt(). For example, 0x01020304 is stored as 01 02 03 04.
        data[0] = (byte) ((value & 0xff000000) >> 24);
        data[1] = (byte) ((value & 0x00ff0000) >> 16);
        data[2] = (byte) ((value & 0x0000ff00) >> 8);
        data[3] = (byte) (value & 0x000000ff);
        
        writeRecord(key, data);
    }
    
    /**
     * Sets a long.
     * @param key the key
     * @param value the value
     */
    public static void setLong(final int key, final long value) {
        if (key == -1) {
            return;
        }
        
        byte[] data = new byte[8];
        data[0] = (byte) ((value & 0xff00000000000000L) >> 56);
        data[1] = (byte) ((value & 0x00ff000000000000L) >> 48);
        data[2] = (byte) ((value & 0x0000ff0000000000L) >> 40);
        data[3] = (byte) ((value & 0x000000ff00000000L) >> 32);
        data[4] = (byte) ((value & 0x00000000ff000000L) >> 24);
        data[5] = (byte) ((value & 0x0000000000ff0000L) >> 16);
        data[6] = (byte) ((value & 0x000000000000ff00L) >> 8);
        data[7] = (byte) ((value & 0x00000000000000ffL));
        
        writeRecord(key, data);
    }
    
    /**
     * Sets a string.
     * @param key the key
     * @param value the value
     */
    public static void setString(final int key, final String value) {
        if (key == -1) {
            return;
        }
        
        char[] data = null;
        if (value != null) {
            data = value.toCharArray();
        }
        
        // A null string passes null chars, which become an empty record.
        setChars(key, data);
    }
    
    /**
     * Sets an array of strings.
     * @param key the key
     * @param value the value
     */
    public static void setStringArray(final int key,
            final String[] value) {
        if (key == -1) {
            return;
        }
        
        byte[] data = null;
        
        // The layout is a 4-byte big-endian count followed by each string in writeUTF format. A
        // null or empty array stores an empty record, which reads back as null rather than an
        // empty array.
        if (value != null && value.length > 0) {
            byte length[] = new byte[4];
            length[0] = (byte) ((value.length & 0xff000000) >> 24);
            length[1] = (byte) ((value.length & 0x00ff0000) >> 16);
            length[2] = (byte) ((value.length & 0x0000ff00) >> 8);
            length[3] = (byte) (value.length & 0x000000ff);
            
            byte[] records;
            try {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);
                try {
                    for (int i = 0; i < value.length; i++) {
                        dout.writeUTF(value[i]);
                    }
                    bout.flush();
                    dout.close();
                } catch (IOException e1) {
                    // On an encoding error, or a UTF string longer than 65535 bytes, the old
                    // record is left unchanged.
                    return;
                }
                records = bout.toByteArray();
                
                data = new byte[length.length + records.length];
                System.arraycopy(length, 0, data, 0, length.length);
                length = null;
                System.arraycopy(records, 0, data, 4, records.length);
                records = null;
            } catch (Throwable e) {
                return;
            }
        }
        
        writeRecord(key, data);
    }
    
    /**
     * Sets a char array.
     * @param key the key
     * @param value the value
     */
    public static void setChars(final int key, final char[] value) {
        if (key == -1) {
            return;
        }
        
        byte[] data = null;
        
        if (value != null) {
            // Each char takes 2 bytes, high byte first. For example, 'A' (0x0041) becomes 00 41.
            data = new byte[value.length << 1];
            for (int i = 0; i < value.length; i++) {
                data[i << 1] = (byte) ((value[i] & 0xff00) >> 8);
                data[(i << 1) + 1] = (byte) (value[i] & 0x00ff);
            }
        }
        
        writeRecord(key, data);
    }
    
    /**
     * The underlying data is a byte stream. Integers, Longs and
     * Strings are all encoded in protocol above basic array passing.
     * Object serialization is not performed by these methods or
     * by this class.
     * 
     * @param  key the key
     * @return the data for the record with the given key
     */
    public static synchronized byte[] readRecord(int key) {
        if (key == -1) {
            return null;
        }
        
        byte[] data = null;
        
        try {
            // The first read of a key that has no record yet allocates an empty record and updates
            // the key table.
            data = openStore().getRecord(keyRecordId(key));
        } catch (RecordStoreException rs) {
            return null;
        }
        
        // Empty records stand for null, so "" and an empty array both read back as null.
        if (data == null || data.length == 0) {
            return null;
        }
        
        return data;
    }
    
    /**
     * the RmsFacade manages strings, objects and arrays of both as the
     * underlying data type for the various "set" type calls. A flag can
     * be set on a given key.
     * 
     * @param key The key of the value to retrieve.
     * @return boolean the boolean flag value of the field
     */
    public static boolean getFlag(int key) {
        boolean flag = false;
        byte data[] = null;
        
        data = readRecord(key);
        
        if (data == null || data.length == 0) {
            return false;
        }
        
        // Only a positive first byte counts as true. A byte of 0x80 or above is negative and reads
        // as false.
        if (data[0] > 0) {
            flag = true;
        }
        
        data = null;
        return flag;
    }
    
    /**
     * The underlying data is a byte stream. Integers, Longs and
     * Strings are all encoded in protocol above basic array passing.
     * Object serialization is not performed by these methods or
     * by this classes.
     * 
     * @param  key The key of the value to retrieve.
     * @return char[] the array the fields contents
     */
    public static char[] getChars(int key) {
        byte[] data = readRecord(key);
        
        if (data == null) {
            return null;
        }
        
        // An odd byte count cannot be char pairs. This is the only getter that throws instead of
        // returning a default.
        if ((data.length & 1) > 0) {
            throw new IllegalArgumentException("RmsFacade key " + key
                    + " does not point to char array");
        }
        
        char[] value = new char[data.length >> 1];
        for (int i = 0; i < value.length; i++) {
            value[i] = (char) (((((int) data[i << 1]) & 0x00ff) << 8)
                    | (((int) data[(i << 1) + 1]) & 0x00ff));
        }
        
        data = null;
        return value;
    }
        
    /**
     * The underlying data is a byte stream. Integers, Longs and
     * Strings are all encoded in protocol above basic array passing.
     * Object serialization is not performed by these methods or
     * by this classes.
     * 
     * @param  key The key of the value to retrieve.
     * @return integer the record data
     */
    public static int getInt(int key) {
        byte[] data = readRecord(key);
        
        // A missing record, or one of the wrong size, reads as 0, the same as a stored 0.
        if (data == null || data.length != 4) {
            return 0;
        }
        
        int value = (((int) data[0] & 0xff) << 24)
                | (((int) data[1] & 0xff) << 16)
                | (((int) data[2] & 0xff) << 8) | ((int) data[3] & 0xff);
        
        data = null;
        return value;
    }
    
    /**
     * The underlying data is a byte stream. Integers, Longs and
     * strings are all encoded in protocol above basic array passing.
     * Object serialization is not performed by these methods or
     * by this classes.
     * @param  key The key of the value to retrieve.
     * @return long the value of the record
     */
    public static long getLong(final int key) {
        byte[] data = readRecord(key);
        
        if (data == null || data.length != 8) {
            return 0;
        }
        
        long value = (((long) data[0] & 0xff) << 56)
                | (((long) data[1] & 0xff) << 48)
                | (((long) data[2] & 0xff) << 40)
                | (((long) data[3] & 0xff) << 32)
                | (((long) data[4] & 0xff) << 24)
                | (((long) data[5] & 0xff) << 16)
                | (((long) data[6] & 0xff) << 8)
                | ((long) data[7] & 0xff);
        
        data = null;
        
        return value;
    }
    
    /**
     * The underlying data is a byte stream. Integers, Longs and
     * Strings are all encoded in protocol above basic array passing.
     * Object serialization is not performer by these methods or
     * by this classes.
     * @param key The key of the value to retrieve.
     * @return string the string value of the field
     */
    public static String getString(int key) {
        char[] data = getChars(key);
        
        if (data == null) {
            return null;
        }
        
        return new String(data);
    }
    
    /**
     * The underlying data is a byte stream. Integers, Longs and
     * Strings are all encoded in protocol above basic array passing.
     * Object serialization is not performer by these methods or
     * by this classes.
     * @param key The key of the value to retrieve.
     * @return String[] the array of string value of the field or NULL
     * if the value could not be deserialized.
     */
    public static String[] getStringArray(int key) {
        if (key == -1) {
            return null;
        }
        
        String values[] = null;
        byte[] data = null;
        
        data = readRecord(key);
        if ((data == null) || (data.length < 4)) {
            return null;
        }
        
        try {
            byte[] length = new byte[4];
            System.arraycopy(data, 0, length, 0, length.length);
            
            int numrecords = (((int) length[0] & 0xff) << 24)
                    | (((int) length[1] & 0xff) << 16)
                    | (((int) length[2] & 0xff) << 8)
                    | ((int) length[3] & 0xff);
            length = null;
            
            byte[] records = new byte[data.length - 4];
            System.arraycopy(data, 4, records, 0, data.length - 4);
            data = null;
            
            // The count comes from the record. A negative count or one too large ends in the catch
            // below and gives null.
            values = new String[numrecords];
            DataInputStream din = new DataInputStream(
                    new ByteArrayInputStream(records));
            for (int i = 0; i < numrecords; i++) {
                values[i] = din.readUTF();
            }
            din.close();
        } catch (Throwable t) {
            values = null;
        }
        
        return values;
    }
    
    /**
     * Writes the record for the given key; a null value writes an empty record.
     *
     * @param  key
     * @param  data
     */
    public static synchronized void writeRecord(int key, byte[] data) {
        if (key == -1) {
            return;
        }
        
        try {
            // The id comes first: allocating a key's record closes the open handle (see
            // RecordChangeListener), so openStore() is called after it.
            int id = keyRecordId(key);
            if (data == null) {
                // setRecord needs an array, so null is stored as a zero-length record.
                openStore().setRecord(id, emptyData, 0, 0);
            } else {
                openStore().setRecord(id, data, 0, data.length);
            }
        } catch (RecordStoreFullException rm) {
        } catch (RecordStoreException se) {
        }
    }
    
    /**
     * Closes the current record store.
     * <p>
     * Calling close a second time or prior to opening it has no effect.
     */
    public static void closeStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
                // This is cleared only after a successful close. If close throws, the stale handle
                // stays in place.
                store = null;
            }
        } catch (Throwable t) {
        }
    }
    
    /**
     * get the next key value that has not been used.
     * 
     * @return int the next free key value, -1 once the key limit is reached
     */
    public static synchronized int nextKey() {
        // Keys start at 1 and end at keyLimit. The counter keeps growing after the limit is
        // reached. Keys taken before init() sets keyLimit are -1.
        if (keyCounter++ < keyLimit)
            return keyCounter;
        
        return -1;
    }
    
    /**
     * retrieve the key limit 
     * @return int key limit of the record store 
     */
    public static int getKeyLimit() {
        return keyLimit;
    }
    
    /**
     * Retrieve the name of the record store. The record store name is set
     * when the store is initted.
     * @return String storename of the record store for the application
     */
    public static String getStoreName() {
        return storeName;
    }
    
    /**
     * Returns the record number for the specified applicaion record key.
     * 
     * @param key the application key
     * @return the record id.
     * @throws RecordStoreException
     *             auto-expanding the key record store could occur and cause an
     *             exception to be thrown if the system is out of free RMS.
     */
    protected static synchronized int keyRecordId(final int key)
            throws RecordStoreException {
        // Only the low 16 bits select the slot, and 2 bytes are used per key. Key values start at
        // 1, so key 1 uses slot 0 and key 3 uses table bytes 4 and 5.
        int index = ((key - 1) & 0x0000ffff) << 1;
        int rec = (((int) keyTable[index] & 0xff) << 8)
                | (((int) keyTable[index + 1]) & 0xff);
        
        // A zero entry means no record has been allocated yet. Record ids fit in 16 bits here, so
        // an id above 65535 would be truncated.
        if (rec == 0) {
            rec = openStore().addRecord(emptyData, 0, 0);
            keyTable[index] = (byte) ((rec & 0x0000ff00) >> 8);
            keyTable[index + 1] = (byte) (rec & 0x000000ff);
            // The updated table is persisted right away, so the key-to-record mapping survives a
            // restart.
            openStore().setRecord(1, keyTable, 0, keyTable.length);
        }
        return rec;
    }

    /**
     * get the current set of keys in a record store
     * @return the record ids of the key table, or null once all keys are handed out
     */
    public synchronized static int[] listKeys() {
        // A null result here means every key has been handed out, not that the store is empty.
        if (keyCounter >= keyLimit) {
            return null;
        }
        int[] ret = new int[keyLimit];
        for (int i = 0; i < keyLimit; i++ ) {
            ret[i] = (((int) keyTable[i * 2] & 0xff) << 8)
                    | (((int) keyTable[i * 2 + 1] & 0x00ff));
        }
        return ret;
    }
    
    /**
     * Open the rms record store.  If it is not aready open we set 
     * up a callback to listen to any change in the store.
     * @return the open record store
     * @throws RecordStoreException
     */
    protected static synchronized RecordStore openStore()
            throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore(storeName, true);
            // The listener closes this handle on any change, so callers must not hold on to the
            // returned store.
            store.addRecordListener(listener);
        }
        return store;
    }
    
}
