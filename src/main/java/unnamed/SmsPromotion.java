package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The SMS purchase page of the item shop and the level select: shows the offer and the count
 * picked with left and right (GameUtil.pageIndex), and sends the order's text messages on a
 * thread of its own. The screens read succeeded and failed to show the result and give the reward.
 */
public final class SmsPromotion implements Runnable {
	public static final String CP_ID = "001";
	public static final String GAME_ID = "001";
	public static final String ACTION_ID = "01";
	public static final String MODEL_ID = "000";
	/**
	 * The fee text says 2 yuan per message.
	 */
	public static final String PRICE = "2";
	public static boolean succeeded = false;
	public static boolean failed = false;
	public static int sentCount = 0;
	private static Vector messageLines = new Vector();

	public static final void buildMessage(String text) {
		messageLines = GameUtil.wrapText(text, 280, "?!");
	}

	public static final void paint(Graphics g) {
		GameUtil.drawLines(messageLines, g, 20, 20);
		g.drawString("<-  " + GameUtil.pageIndex + "  ->", 160, 150, Graphics.HCENTER | Graphics.TOP);
	}

	public static final void startSending() {
		new Thread(new SmsPromotion()).start();
	}

	/**
	 * Sends the order's message count times the picked count; any failure, a refused send among
	 * them, sets failed.
	 */
	public final void run() {
		MessageConnection connection = null;
		try {
			TrackInfo order = PayCodeUtil.createOrderInfo(CP_ID, GAME_ID, ACTION_ID, MODEL_ID, PRICE);
			int messages = order.durationSeconds * GameUtil.pageIndex;
			connection = (MessageConnection) Connector.open("sms://" + order.album);
			for (int i = 0; i < messages; i++) {
				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(order.genre);
				connection.send(message);
				sentCount++;
			}
			succeeded = true;
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
