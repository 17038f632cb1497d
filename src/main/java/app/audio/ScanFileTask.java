/*
 * Runnable that, when run, has MediaUtils scan the file at the stored path, passing the editor
 * along.
 */
package app.audio;

import java.io.File;

import cydano.fusionmaker.mp3cutter.cut.AudioEditor;

import app.audio.util.MediaUtils;

public class ScanFileTask implements Runnable {
	public final AudioEditor editor;

	public final String path;

	public ScanFileTask(AudioEditor editor, String path) {
		this.editor = editor;
		this.path = path;
	}

	@Override
	public void run() {
		MediaUtils.scanFile(editor, new File(path));
	}
}
