/*
 * Base for settings kept in an MIDP record store. open opens the named store, creating it if
 * absent, and then calls readRecords when it holds records or createDefaults when it is empty.
 * Subclasses implement both through the public store field.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public abstract class RecordStoreBase {

	private String storeName;
	public RecordStore store;

	public RecordStoreBase(String pstoreName) {
		this.storeName = pstoreName;
	}

    public final void open() {
        try {
            this.store = RecordStore.openRecordStore(storeName, true);
            if (this.store.getNumRecords() > 0) {

                this.readRecords();
            }else {
                this.createDefaults();
            }
        } catch (Exception e) {
            // Failures are only printed, so store may stay null and close then does nothing.
            System.out.println("读取记录的时候出现异常"); 
        }
    }

    /**
     * Calls closeRecordStore and prints any exception it throws.
     */
    public final void close() {
    	if (this.store != null) {
    		try {
    			this.store.closeRecordStore();
    		} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
    	}
    }
    
    public abstract void readRecords();

    public abstract void createDefaults();

}
