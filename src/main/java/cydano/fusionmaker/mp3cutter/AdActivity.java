package cydano.fusionmaker.mp3cutter;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class AdActivity extends AppCompatActivity {
}
