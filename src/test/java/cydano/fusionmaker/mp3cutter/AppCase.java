package cydano.fusionmaker.mp3cutter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that starts the app with the two songs of Tones.folder on the device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    Home home;

    @Before
    public void startApp() throws Exception {
        home = new Home(temp.getRoot());
    }
}
