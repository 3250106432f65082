/*
 * Plays background MIDI music through the Mobile Media API, keeping up to two Player objects in a
 * static array indexed by a music slot number. The lazily created singleton loads slot 0 from a
 * bundled resource in its constructor. The static play and stop methods act on one slot by index,
 * and release stops and closes every slot. Running the instance as a Runnable starts slot 0 if it
 * loaded.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer implements Runnable {
                           /**
                            * Shared by both slots, so stopping either slot sets it false even
                            * while the other slot is still playing.
                            */
                           public static boolean playing = false;
                           public static Player[] players = new Player[2];
                           private static MusicPlayer instance;
                           /**
                            * The first call builds the instance, which loads slot 0; every later
                            * call returns that same object.
                            */
                           public static MusicPlayer getInstance()
                           {
                              if(instance == null)
                              {
                                instance = new MusicPlayer();
                              }
                             return instance;
                           }
                        private MusicPlayer() 
                        {
                       		initPlayer(0);
                        }
                        /**
                         * music_state indexes players directly, so only 0 and 1 are valid and any
                         * other value throws ArrayIndexOutOfBoundsException; an empty slot is
                         * silently ignored.
                         */
                        public static void play(int music_state) 
                        {
                       		if (players[music_state] != null) 
                       		{
                       			try 
                       			{
                       				// slot 0 loops forever, slot 1 plays once
                       				if(music_state ==0)
                       				{
                       					players[music_state].setLoopCount(-1);
                       				}
                       				else if(music_state==1)
                       				{
                       					players[music_state].setLoopCount(1);
                       				}
                       				players[music_state].start();
                       				playing=true;
                       			}catch (MediaException e) 
                       			{
                       				// The flag assignment is skipped when start fails, so playing
                       				// keeps its previous value.
                       				e.printStackTrace();
                       			}
                       		}
                        }
                        public static void stop(int music_state) 
                        {
                       		if (players[music_state] != null) {
                       			try 
                       			{
                       				players[music_state].stop();
                       				playing=false;
                       			} catch (MediaException e) 
                       			{
                       				e.printStackTrace();
                       			}
                       		}
                        }
                        /**
                         * Each slot is stopped before it is closed; afterwards the slot is null,
                         * so play and stop on it do nothing, and since getInstance reuses the same
                         * object the constructor does not reload it.
                         */
                        public final void release() 
                        {
                        	for (int i = 0; i < players.length; i++) 
                       		{
                        		stop(i);
                       			if (players[i] != null) 
                       			{
                       				players[i].close();
                       				players[i] = null;
                       				System.gc();
                       			}
                       		}
                        }

                        /**
                         * Only slot 0 has a resource and MIME type mapped in the switch.
                         */
                        private void initPlayer(int music_state) {
                       		Player player = null;
                       		try 
                       		{
                       			String fileName = null;
                       			String type = null;
                       			switch (music_state) 
                       			{
                       			case 0:
                       				type = "audio/midi";
                       				fileName = "/com/res/midi/menuback.mid";
                       				break;
                       			}
                       			InputStream inputStream = this.getClass().getResourceAsStream(fileName);
                       			// start later realizes and prefetches the player implicitly, so no
                       			// explicit realize call is needed here.
                       			player = Manager.createPlayer(inputStream, type);
                       			// Reached only on success; on either exception the slot stays
                       			// null.
                       			players[music_state] = player;
                       		} catch (IOException e) 
                       		{
                       			e.printStackTrace();
                       		} catch (MediaException e) 
                       		{
                       			e.printStackTrace();
                       		}
                       	}

                        
						public final void run() {
							// A failed load leaves slot 0 null, making run a no-op.
							if (players[0] != null) {
								play(0);
							} 
						}
}
