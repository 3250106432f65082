/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only the types and
 * members that the game calls. A message sent through a MessageConnection.
 */
package javax.wireless.messaging;

public interface Message {
}
