/*
 * Stand-in for the operator's premium-SMS billing: MicroEmulator's Connector opens "sms://"
 * addresses through this class. It makes text messages but answers every send as unpaid, with an
 * IOException, so no purchase or unlock goes through.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	public javax.microedition.io.Connection open(String name) throws IOException {
		return this;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			public void setPayloadText(String text) {
			}
		};
	}

	public void send(Message message) throws IOException {
		throw new IOException("unpaid");
	}

	public void close() {
	}
}
