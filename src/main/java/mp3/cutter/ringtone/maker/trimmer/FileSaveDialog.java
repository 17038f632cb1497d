/*
 * Builds a dialog for naming a saved clip and choosing its kind. The constructor inflates the
 * layout and loads four kind labels. It pre-fills the name field with the default name followed by
 * the ringtone label, and hands this dialog to the listener objects wired to the save and cancel
 * buttons. The caller's Message is kept in resultMessage.
 */
package mp3.cutter.ringtone.maker.trimmer;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

public class FileSaveDialog extends Dialog
{
    /**
     * Kind codes double as indexes into kindNames, matching the order in which the labels are
     * added.
     */
    public static final int KIND_MUSIC          = 0;
    public static final int KIND_ALARM          = 1;
    public static final int KIND_NOTIFICATION   = 2;
    public static final int KIND_RINGTONE       = 3;

    private ArrayList<String> kindNames;

    private String defaultName;

    private int selectedKind;

    EditText m_filename_edt;

    Message resultMessage;

    public FileSaveDialog(Context ctx, Resources res, String defaultName, Message rm) {
        super(ctx);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2130903073);

        // The back key and touches outside the dialog do not dismiss it.
        setCancelable(false);

        kindNames = new ArrayList<String>();
        //Set save option text
        kindNames.add(ctx.getString(2131034156));
        kindNames.add(ctx.getString(2131034129));
        kindNames.add(ctx.getString(2131034158));
        kindNames.add(ctx.getString(2131034164));

        m_filename_edt = (EditText) findViewById(2131493012);
        this.defaultName = defaultName;
        // For example, a default name "song" becomes "song " followed by the ringtone label.
        String val = kindNames.get(KIND_RINGTONE);
        m_filename_edt.setText(this.defaultName+ " "+val);

        // Matches the pre-filled text, which uses the KIND_RINGTONE label.
        selectedKind = KIND_RINGTONE;

        Button b = (Button) findViewById(2131492992);
        b.setOnClickListener(saveListener);

        b = (Button) findViewById(2131493013);
        b.setOnClickListener(cancelListener);

        resultMessage = rm;
    }
    /**
     * Field initializers run before the constructor body, so both listeners already exist when
     * setOnClickListener is called.
     */
    private View.OnClickListener saveListener = new SaveClickListener(this);
    private View.OnClickListener cancelListener = new CancelClickListener(this);
}
