/*
 * Keeps a five-entry high-score table, highest first, in memory and mirrors it in the base class's
 * record store, with entry i stored as record i + 1. The single instance starts from built-in
 * defaults. createDefaults appends them once to a fresh store, readRecords loads them back, and
 * addScore inserts a new score and rewrites all five records.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RankingData extends RecordStoreBase {
	private static RankingData instance;
	public String[] names;
	public int[] scores;

	private RankingData(String aRecordStoreName) {
		super(aRecordStoreName);
		names = new String[5];
		scores = new int[5];
		initDefaults();
	}

	public final static RankingData getInstance() {
		if (instance == null)
			instance = new RankingData("huagequanquanhuabing");
		return instance;
	}

	private void initDefaults() {
		names[0] = "Edison";
		names[1] = "Bryant";
		names[2] = "James";
		names[3] = "Michal";
		names[4] = "McGrady";

		scores[0] = 3000;
		scores[1] = 2700;
		scores[2] = 2100;
		scores[3] = 1900;
		scores[4] = 1850;
	}

	/**
	 * Inserts the name into the list if the score is at least as high as one
	 * of the scores already in the list.
	 * 
	 * @param score
	 *            int The user's points
	 * @param name
	 *            java.lang.String The user's name
	 */
	public final void addScore(int score, String name) {
		// Inserts at the first entry whose score is not higher, so a tie goes above the existing
		// equal score. Example: 2100 lands at index 2, the old 2100 moves to index 3 and 1850
		// drops off the end. A score below every entry changes nothing and never opens the store.
		for (int i = 0; i < names.length; i++) {
			// Skip entries with a higher score
			if (score >= scores[i]) {
				open();

				// shift the lower entries down by one place
				for (int j = names.length - 1; j > i; j--) {
					scores[j] = scores[j - 1];
					names[j] = names[j - 1];
				}

				// Insert this score and user name to the list
				scores[i] = score;
				names[i] = name;

				// The list is overwritten into the RMS
				updateRecords();

				// close the RMS
				if (store != null) {
					close();
				}
				break;
			}
		}
	}

	/**
	 * Create rankings in the RMS
	 */
	public final void createDefaults() {
		// addRecord assigns ids in creation order, so this must run once on an empty, open store
		// for ids 1..5 to match entries 0..4 as updateRecords and readRecords expect.
		for (int i = 0; i < names.length; i++) {
			try {
				// Write the score
				final ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
				final DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(scores[i]);
				dos.writeUTF(names[i]);
				dos.flush();
				dos.close();

				// add a short record to the RecordStore
				final byte[] nd = baos.toByteArray();
				store.addRecord(nd, 0, nd.length);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateRecords() {
		for (int i = 0; i < names.length; i++) {
			try {
				// Write the score
				final ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
				final DataOutputStream dos = new DataOutputStream(baos);
				// Each record is an int score followed by a UTF name, in the order readRecords
				// reads them. A failure is printed for that entry only, and the loop goes on with
				// the rest.
				dos.writeInt(scores[i]);
				dos.writeUTF(names[i]);

				dos.flush();
				dos.close();

				// Replace the record in the RecordStore
				final byte[] nd = baos.toByteArray();
				store.setRecord(i + 1, nd, 0, nd.length);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Read records from the RecordStore
	 */
	public final void readRecords() {
		for (int i = 0; i < names.length; i++) {
			try {
				// Read the record for entry i; record ids start at 1
				final byte[] b = store.getRecord(i + 1);
				final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b, 0, b.length));
				scores[i] = dis.readInt();
				names[i] = dis.readUTF();
			}
			catch (final RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
			catch (final InvalidRecordIDException e) {
				e.printStackTrace();
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
}
