/*
 * Background thread that writes the chosen range of the editor's loaded audio to a file, then
 * reports back through the editor's handler. writeCut is given the start and the length endMs -
 * startMs in milliseconds, and the written file is then opened again through AudioProcessor.open.
 * On failure the progress dialog is dismissed and an error is posted. On success the dialog is
 * dismissed and a posted task measures the new file's duration with MediaPlayer before calling
 * onExportComplete.
 */
package app.audio;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

import cydano.fusionmaker.mp3cutter.R;
import cydano.fusionmaker.mp3cutter.cut.AudioEditor;

public class ExportThread extends Thread {

	public final AudioEditor editor;
	public final String path;
	public final int startMs;
	public final int endMs;
	public final CharSequence title;

	public ExportThread(AudioEditor editor, String path, int startMs, int endMs,
			CharSequence title) {
		this.editor = editor;
		this.path = path;
		this.startMs = startMs;
		this.endMs = endMs;
		this.title = title;

	}

	@Override
	public void run() {
		final File file = new File(path);
		final CharSequence text;
		final Exception exception;
		try {
			// Example: startMs 1500 and endMs 4000 write a 2500 ms cut starting at 1.5 s.
			editor.audioProcessor.writeCut(file, startMs, endMs - startMs);
			final AudioProcessor.ProgressListener listener = new AudioProcessor.ProgressListener() {
				@Override
				public boolean onProgress(double fractionComplete) {
					return true;
				}
			};
			// open catches its own failures and returns null, so a file that cannot be reopened
			// never reaches the catch below.
			AudioProcessor.open(path, listener);
		} catch (Exception ex) {

			editor.progressDialog.dismiss();

			// A "No Space" message gets its own text and no exception; any other failure shows the
			// failed string along with the exception.
			if ("No Space".equals(ex.getMessage())) {
				text = "No Space";
				exception = null;
			} else {
				text = editor.getString(R.string.failed);
				exception = ex;
			}

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					AudioEditor.showError(editor, "WriteError", text, exception);
				}
			};
			// UI work goes through the editor's handler rather than running on this thread.
			editor.handler.post(runnable);
			return;

		}

		editor.progressDialog.dismiss();

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// read the duration of the written file before reporting it
				try {
					// prepare() is synchronous, so getDuration gives the written file's length in
					// milliseconds. If any step throws, the error is shown and onExportComplete is
					// not called.
					int duration = 0;
					FileInputStream inputStream = new FileInputStream(path);
					MediaPlayer m = new MediaPlayer();
					try {
						m.setDataSource(inputStream.getFD());
						m.prepare();

						duration = m.getDuration();
					} finally {
						m.release();
						inputStream.close();
					}
					AudioEditor.onExportComplete(editor, title, path, file, duration);
				} catch (Exception e) {
					AudioEditor.showError(editor, "WriteError", editor.getString(R.string.failed), e);
				}
			}
		};
		editor.handler.post(runnable);
	}
}
