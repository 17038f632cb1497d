/*
 * Lists the files in one folder that pass SongFileFilter and returns them as maps with songTitle
 * and songPath keys. Each call clears and refills the same list.
 */
package mp3.cutter.ringtone.maker.trimmer;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SongsManipulation {

	/**
	 * Always replaced by the constructor argument.
	 */
	String folderPath = new String(Environment.getExternalStorageDirectory()
			.getPath());
	/**
	 * Returned to callers directly, so a later getPlayList call clears and refills the list object
	 * they hold.
	 */
	public ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();

	public SongsManipulation(String m_str_srcdir) {
		this.folderPath = m_str_srcdir;
	}

	public ArrayList<HashMap<String, String>> getPlayList() {
		try {
			HashMap<String, String> song;
			File home = new File(folderPath);
			songsList.clear();
			// If the path is not a directory, listFiles returns null, and the catch below returns
			// the list empty.
			if (home.listFiles(new SongFileFilter(this)).length > 0) {
				for (File file : home.listFiles(new SongFileFilter(this))) {
					song = new HashMap<String, String>();
					// Drops the last four characters, so "track.mp3" becomes "track". A name
					// shorter than four characters throws here, leaving the list partly filled.
					song.put("songTitle", file.getName().substring(0,
							(file.getName().length() - 4)));
					song.put("songPath", file.getPath());
					// Adding each song to SongList
					songsList.add(song);
				}
			}
			StringBuilder append = new StringBuilder(
					"Songdata Size:").append(
					this.songsList.size());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// return songs list array
		return songsList;
	}

}
