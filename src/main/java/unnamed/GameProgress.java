package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The stored item counts, one record of seven ints in a record store of its own: hearts, shadow,
 * speed, thunder and time items, then gift packs and SMS shares.
 * A new store starts at zero.
 */
public final class GameProgress extends RecordStoreBase {
	private static GameProgress instance;
	public int heartCount, shadowCount, speedCount, thunderCount, timeCount, giftsLeft, shareCount;

	private GameProgress(String storeName) {
		super(storeName);
	}

	public static final GameProgress getInstance() {
		if (instance == null) {
			instance = new GameProgress("gameProgress");
		}
		return instance;
	}

	/**
	 * Reads the stored counts back into the fields.
	 */
	public final void load() {
		open();
		close();
	}

	/**
	 * Writes all seven counts, in the order of the fields.
	 */
	public static final void save(int hearts, int shadow, int speed, int thunder, int time, int gifts, int shares) {
		GameProgress progress = getInstance();
		progress.open();
		progress.heartCount = hearts;
		progress.shadowCount = shadow;
		progress.speedCount = speed;
		progress.thunderCount = thunder;
		progress.timeCount = time;
		progress.giftsLeft = gifts;
		progress.shareCount = shares;
		progress.writeRecord(false);
		progress.close();
	}

	public final void readRecords() {
		try {
			byte[] data = store.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
			heartCount = dis.readInt();
			shadowCount = dis.readInt();
			speedCount = dis.readInt();
			thunderCount = dis.readInt();
			timeCount = dis.readInt();
			giftsLeft = dis.readInt();
			shareCount = dis.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void createDefaults() {
		writeRecord(true);
	}

	/**
	 * Adds the record to a new store, or replaces record 1.
	 */
	private void writeRecord(boolean add) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(heartCount);
			dos.writeInt(shadowCount);
			dos.writeInt(speedCount);
			dos.writeInt(thunderCount);
			dos.writeInt(timeCount);
			dos.writeInt(giftsLeft);
			dos.writeInt(shareCount);
			dos.close();
			byte[] data = bos.toByteArray();
			if (add) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
