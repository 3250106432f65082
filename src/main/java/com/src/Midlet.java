package com.src;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.MusicPlayer;
import unnamed.RankingData;

/**
 * The MIDlet: shows the MainCanvas and runs its frame loop on a thread of its own; when the loop
 * ends it releases the music, asks for the rating page if the menu requested it, and ends.
 */
public final class Midlet extends MIDlet implements Runnable {
	public static Midlet instance;
	public boolean rateRequested = false;
	private MainCanvas canvas;

	protected final void startApp() {
		instance = this;
		if (canvas == null) {
			MusicPlayer.getInstance();
			// Reads the stored rankings, which nothing else does before a score is added.
			RankingData.getInstance().open();
			RankingData.getInstance().close();
			canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(this).start();
		}
	}

	public final void run() {
		canvas.run();
		MusicPlayer.getInstance().release();
		if (rateRequested) {
			try {
				platformRequest(getAppProperty("MIDlet-Info-URL"));
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		}
		notifyDestroyed();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
