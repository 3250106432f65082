package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen 320x240 canvas and its frame loop: one of the menus or a level is current, and
 * each frame, about every 50 ms, is updated and repainted. Keys, updates and painting take turns on
 * the canvas lock, so a screen is never swapped while it is drawn.
 */
public final class MainCanvas extends Canvas implements Runnable {
	public static long frameCount = 0;
	public static boolean running = false;
	private MenuScreen menu;
	private GameScreen game;

	public MainCanvas() {
		setFullScreenMode(true);
		// An exit ends the frame loop before the wipe has cleared; a restart in the same VM
		// keeps GameUtil's statics, and the sound prompt would take no key.
		GameUtil.wipeOutActive = false;
		menu = new MenuScreen((byte) -2);
	}

	/**
	 * Runs until a menu item clears running. MenuScreen.update returns 100 when the level select
	 * has chosen a level, which is already in GameScreen.startLevel.
	 */
	public final void run() {
		running = true;
		while (running) {
			long start = System.currentTimeMillis();
			synchronized (this) {
				frameCount++;
				if (game != null) {
					// The level behind the intro transition is rebuilt when the transition ends;
					// it does not run before then.
					if (!GameUtil.animating) {
						game.update();
					}
				} else if (menu.update() == 100) {
					menu.release();
					menu = null;
					game = new GameScreen();
				}
			}
			repaint();
			serviceRepaints();
			long rest = 50 - (System.currentTimeMillis() - start);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
					running = false;
				}
			}
		}
	}

	protected final synchronized void paint(Graphics g) {
		if (game != null) {
			game.render(g);
		} else {
			menu.paint(g);
		}
	}

	/**
	 * A menu takes no key until its wipe has finished: a key that closed input while the wipe
	 * clears would leave it stuck half-way. In play, GameScreen.onKey returning 1 leaves the level
	 * for the main menu.
	 */
	protected final synchronized void keyPressed(int keyCode) {
		if (game == null) {
			if (!GameUtil.wipeOutActive) {
				menu.handleKey(keyCode);
			}
		} else if (game.onKey(keyCode) == 1) {
			game.dispose();
			game = null;
			menu = new MenuScreen((byte) -3);
		}
	}

	protected final synchronized void keyReleased(int keyCode) {
		if (game != null) {
			GameScreen.forwardKey(keyCode);
		}
	}
}
