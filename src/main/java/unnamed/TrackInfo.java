/*
 * Plain data holder: five public strings and two public integers, no methods.
 */
package unnamed;

public final class TrackInfo {

	public String title;
	public String artist;
	public String album;
	public String genre;
	public String comment;
	public int durationSeconds;
	public int trackNumber;

}
