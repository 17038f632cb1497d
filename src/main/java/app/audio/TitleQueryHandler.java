/*
 * Receives the result of an asynchronous content query and copies title, artist and album from its
 * first row into the editor. The title is also applied through setTitle at once.
 */
package app.audio;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import cydano.fusionmaker.mp3cutter.cut.AudioEditor;

public class TitleQueryHandler extends AsyncQueryHandler {

	public final AudioEditor editor;

	public TitleQueryHandler(AudioEditor editor, ContentResolver cr) {
		super(cr);
		this.editor = editor;
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int titleIndex = cursor
						.getColumnIndex(android.provider.MediaStore.Files.FileColumns.TITLE);
				int artistIndex = cursor
						.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
				int albumIndex = cursor
						.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
				// Each column is read only if the query returned it; a missing column leaves the
				// editor's previous value in place.
				if (titleIndex >= 0) {
					editor.title = cursor.getString(titleIndex);
					editor.setTitle(editor.title);

				}
				if (artistIndex >= 0) {
					editor.artist = cursor.getString(artistIndex);
				}
				if (albumIndex >= 0) {
					editor.album = cursor.getString(albumIndex);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		// The cursor is closed after the try, so it is closed even when reading the row throws.
		if (cursor != null) {
			cursor.close();
		}
	}
}
