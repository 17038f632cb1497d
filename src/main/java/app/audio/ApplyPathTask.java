/*
 * Runnable that, unless the editor is finishing, points it at a new file path, reloads from that
 * file and reapplies its current title.
 */
package app.audio;

import cydano.fusionmaker.mp3cutter.cut.AudioEditor;

public class ApplyPathTask implements Runnable {
	public final AudioEditor editor;

	public final String path;

	public ApplyPathTask(AudioEditor editor, String path) {
		this.editor = editor;
		this.path = path;
	}

	@Override
	public void run() {
		if (!editor.isFinishing()) {
			editor.filePath = path;
			editor.loadFromFile();
			editor.setTitle(editor.title);
		}
	}
}
