/*
 * A focusable image that moves the start or end position of an AudioEditor. D-pad left and right
 * step the marker by an amount that grows while the key repeats. A touch drag moves it by the
 * finger's horizontal distance from where it went down. Each handler writes startPos and endPos
 * straight into the editor and compares itself with editor.startMarker and editor.endMarker to
 * know which end it controls. It then asks for a redraw through updateDisplay. editor must be set
 * before any touch arrives, because the touch handlers use it without a null check.
 */
package cydano.fusionmaker.mp3cutter.cut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CVMarkerGripView
  extends ImageView
{
  /**
   * Cast to AudioEditor wherever it is used, so only an AudioEditor may be assigned here.
   */
  public EditorRef editor;
  /**
   * Counts key-downs since the last key-up; onKeyUp resets it to 0.
   */
  public int keyRepeatCount;
  
  public CVMarkerGripView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setFocusable(true);
    this.keyRepeatCount = 0;
    this.editor = null;
  }
  
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (this.editor != null) {
    	AudioEditor audio = (AudioEditor)this.editor;
    	if(audio == null) throw null;
    }
  }
  
  /**
   * Gaining focus tells the editor, through onMarkerFocus, which marker is now active.
   */
  public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect)
  {
    if ((hasFocus) && (this.editor != null)) {
    	AudioEditor audio = (AudioEditor)this.editor;
    	audio.onMarkerFocus(this);
    }
    super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // step grows with the number of repeated key presses
    int step = (int)Math.sqrt(1.0D + ++this.keyRepeatCount / 2);
    // keyRepeatCount / 2 is integer division. Presses 1 to 5 give step 1, 6 to 15 give 2, 16 to 29
    // give 3, and so on.
    if (this.editor != null) {
      if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
          AudioEditor audioEditor = (AudioEditor)this.editor;
          if(audioEditor == null) throw null;
    	  try {
          // keyDown stays true until onKeyUp clears it and redraws.
          audioEditor.keyDown = true;
          // Moving the start marker also shifts the end by the distance the start really moved
          // after clampPosition, which keeps the selection length. Example: start 10, end 50 and
          // step 2 give start 8, then end 48.
          if (this == audioEditor.startMarker) {
            int j = audioEditor.startPos;
            int	zoomedStartTime = audioEditor.clampPosition(audioEditor.startPos - step);
            audioEditor.startPos = zoomedStartTime;
            int m = j - zoomedStartTime;
            int n = audioEditor.clampPosition(audioEditor.endPos - m);
            audioEditor.endPos = n;
            audioEditor.onStartMarkerMoved();
          }
          if (this == audioEditor.endMarker) {
            // When both ends coincide they move left together, so the end cannot drop below the
            // start.
            if (audioEditor.endPos == audioEditor.startPos) {
              int	zoomedStartTime = audioEditor.clampPosition(audioEditor.startPos - step);
              audioEditor.startPos = zoomedStartTime;
              audioEditor.endPos = zoomedStartTime;
            } else {
            	int zoomedStartTime = audioEditor.clampPosition(audioEditor.endPos - step);
              audioEditor.endPos = zoomedStartTime;
            }
            audioEditor.onEndMarkerMoved();
          }
          audioEditor.updateDisplay();
    	  } catch (Exception ex) {
    		  ex.printStackTrace();
    	  }
        return true;
      }
      // Positions are capped at maxPos here instead of using clampPosition.
      if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
          AudioEditor	audioEditor = (AudioEditor)this.editor;
          if(audioEditor == null) throw null;
    	  try {
          audioEditor.keyDown = true;
          // Same shift rule as the left key: the end moves by the start's capped shift and is
          // capped too. Example: maxPos 100, start 99, end 100 and step 2 give start 100 and a
          // shift of 1, so end becomes 101 and is capped to 100.
          if (this == audioEditor.startMarker)
          {
            int zoomedStartTime = audioEditor.startPos;
            audioEditor.startPos = (step + audioEditor.startPos);
            if (audioEditor.startPos > audioEditor.maxPos) {
            	audioEditor.startPos = audioEditor.maxPos;
            }
            int j = audioEditor.startPos - zoomedStartTime;
            int k = audioEditor.endPos;
            int m = j + k;
            audioEditor.endPos = m;
            if (audioEditor.endPos > audioEditor.maxPos) {
            	audioEditor.endPos = audioEditor.maxPos;
            }
            audioEditor.onStartMarkerMoved();
          }
          if (this == audioEditor.endMarker)
          {
            // Only the end moves, capped at maxPos.
            int m = audioEditor.endPos;
            audioEditor.endPos = (step + m);
            if (audioEditor.endPos > audioEditor.maxPos) {
            	audioEditor.endPos = audioEditor.maxPos;
            }
            audioEditor.onEndMarkerMoved();
          }
          audioEditor.updateDisplay();
    	  } catch (Exception ex) {
    		  ex.printStackTrace();
    	  }
        return true;
      }
      // The D-pad centre is consumed and does nothing else.
      if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
      {
        AudioEditor	audioEditor = (AudioEditor)this.editor;
        if(audioEditor == null) throw null;
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Resetting the count makes the next press start again at step 1.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    this.keyRepeatCount = 0;
    if (this.editor != null)
    {
      AudioEditor audioEditor = (AudioEditor)this.editor;
      audioEditor.keyDown = false;
      audioEditor.updateDisplay();
    }
    return super.onKeyUp(keyCode, event);
  }
  
  public boolean onTouchEvent(MotionEvent event)
  {
    // Action codes 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE. Other
    // actions are consumed without effect.
    switch (event.getAction())
    {
    default: 
      return true;
    // Down records the raw screen x and both positions, so each move is computed from this
    // starting state and not added to the previous move.
    case 0: 
      requestFocus();
      EditorRef ref = this.editor;
      float f = event.getRawX();
      AudioEditor audioEditor = (AudioEditor)ref;
      audioEditor.touchDragging = true;
      audioEditor.touchStartX = f;
      audioEditor.touchInitialStartPos = audioEditor.startPos;
      audioEditor.touchInitialEndPos = audioEditor.endPos;
      return true;
      
    // Release ends the drag and reports the final position of whichever marker this is.
    case 1:
      ((AudioEditor)this.editor).touchDragging = false;
      if (this == ((AudioEditor)this.editor).startMarker) {
        ((AudioEditor)this.editor).onStartMarkerMoved();
      } else {
        ((AudioEditor)this.editor).onEndMarkerMoved();
      }
      return true;
      
    case 2:
    	
      ref = this.editor;
      f = event.getRawX();
      audioEditor = (AudioEditor)ref;
      // The pixel distance from the down point is added directly to the saved position. Example:
      // down at x 200 with start 40, then moving to x 230, sets start to clampPosition(70).
      float f2 = f - audioEditor.touchStartX;
      if (this == audioEditor.startMarker)
      {
    	  int zoomedStartTime = audioEditor.clampPosition((int)(f2 + audioEditor.touchInitialStartPos));
          audioEditor.startPos = zoomedStartTime;
          // A start dragged past the end pushes the end along with it.
          if (audioEditor.endPos < audioEditor.startPos) {
            audioEditor.endPos = audioEditor.startPos;
          }
      }
      else
      {
        int zoomedEndTime = audioEditor.clampPosition((int)(f2 + audioEditor.touchInitialEndPos));
        audioEditor.endPos = zoomedEndTime;
        // The end is held at or after the start.
        if (audioEditor.endPos < audioEditor.startPos)
          audioEditor.endPos = audioEditor.startPos;
      }
      audioEditor.updateDisplay();
      return true;
    }
  }
  
  
  /**
   * Type of the editor reference; the code here only ever casts it to AudioEditor.
   */
  public static abstract interface EditorRef {}
}
