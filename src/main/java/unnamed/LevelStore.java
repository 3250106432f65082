/*
 * Keeps one unlock flag per level in a 12-int array, using 1 for unlocked and 0 for locked, and
 * stores it as a single record of 12 ints in an MIDP record store. A single shared instance is
 * used: load opens or creates the store and fills the array, and unlock and unlockAll then rewrite
 * record 1 whole. The store handle is static and only load assigns it, so load must run before
 * either write method.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class LevelStore {

	private String recordName;
	/**
	 * Shared by every method; stays null until load opens the store.
	 */
	private static RecordStore store;
	private static LevelStore instance = null;
	/**
	 * Index i holds the flag for level i + 1.
	 */
	public int[] levels;

	private LevelStore(String recordName) {
		this.recordName = recordName;
		levels = new int[12];
	}
 
	/**
	 * Built on first call; every later call returns the same object.
	 */
	public static final LevelStore getInstance() {
		if (instance == null) {
			instance = new LevelStore("huagequanquanLevel");
		}
		return instance;
	}

    /**
     * Opens the store, creating it when absent, and fills levels from record 1; an empty store
     * gets the default record instead, and levels takes the same values.
     */
    public final void load() {
        try {
            store = RecordStore.openRecordStore(recordName, true);
            // Record IDs in a record store start at 1, so the record that createRecord adds is the
            // one read here and overwritten by the write methods.
            if (store.getNumRecords() > 0) {
              	byte[] data = getStore().getRecord(1);
    			InputStream is = new ByteArrayInputStream(data, 0, data.length);
    			DataInputStream dis = new DataInputStream(is);
    			// Reads exactly levels.length ints. A shorter record throws EOFException, which is
    			// caught below and leaves the slots already read filled.
    			for(int i = 0; i < levels.length; i++) {
    				levels[i] = dis.readInt();
    			}
            }else {
                createRecord();
                // Matches the default record in memory; the other slots are still 0 from the
                // constructor.
                levels[0] = 1;
            }
        } catch (Exception e) {
            System.out.println("读取记录的时候出现异常"); 
        }
    }
    
    public final void unlockAll() {
        try {
        	
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // Writes 1 for all 12 slots. Only the stored record changes; levels keeps its values
            // until the next load.
            for (int i = 0; i < levels.length; i++) {
                dos.writeInt(1);
            }
            dos.flush();
            dos.close();

            byte[] data = bos.toByteArray();
            getStore().setRecord(1, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * lev is 1-based: unlock(1) sets levels[0], in memory and in the store. Other slots are written
     * from the in-memory array, so load must run first or stored unlocks are overwritten with zeros.
     */
    public final void unlock(int lev) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            for (int i = 0; i < levels.length; i++) {
            	// A lev outside 1 to 12 matches no slot, so the record is written back unchanged.
            	if(i == lev - 1) {
            		levels[i] = 1;
            		dos.writeInt(1);
            	}else {
                    dos.writeInt(levels[i]);
            	}
            }

            dos.flush();
            dos.close();

            byte[] data = bos.toByteArray();
            getStore().setRecord(1, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Static and relies on the static store, so it works only after load has opened it.
     */
    private static void createRecord() {

        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // only the first level starts unlocked
            for (int i = 0; i < 12; i++) {
            	if(i == 0) {
                    dos.writeInt(1);
            	}else {
                    dos.writeInt(0);
            	}

            }
            dos.flush();
            dos.close();
            byte[] data = bos.toByteArray();
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private static RecordStore getStore() {
        return store;
    }
}
