package app.rms;

import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;

/**
 * Callback for when the encapsulated record store changes.  We simply try to 
 * keep the facade coherent with the underlying record store.
 */
final class RecordChangeListener
    implements RecordListener {
    /**
     * @see javax.microedition.rms.RecordListener#recordAdded(RecordStore, int)
     */
    public void recordAdded(RecordStore str, int id) {
        // Any change to the store closes the facade's handle, and the next access reopens it
        // through openStore(). This also fires for the facade's own writes.
        RmsFacade.closeStore();
    }
    
    /**
     * @see javax.microedition.rms.RecordListener#recordChanged(RecordStore, int)
     */
    public void recordChanged(RecordStore str, int id) {
        RmsFacade.closeStore();
    }
    
    /**
     * @see javax.microedition.rms.RecordListener#recordDeleted(RecordStore, int)
     */
    public void recordDeleted(RecordStore str, int id) {
        RmsFacade.closeStore();
    }
}
