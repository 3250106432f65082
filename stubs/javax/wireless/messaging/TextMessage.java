/*
 * Stand-in for the Wireless Messaging API (JSR 120): a message whose payload is text.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String text);
}
