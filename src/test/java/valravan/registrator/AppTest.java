/*
 * Base for the Robolectric tests. setUp makes AsyncTask work run at once, fetches the default
 * SharedPreferences and empties the recordings directory. The helpers start GreenMail and write
 * the mail settings, create empty recordings, launch the launcher activity and drain the main
 * looper. Subclasses call mailServer only when a test needs mail, and tearDown stops the server
 * only if it was started.
 */
package valravan.registrator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: an empty DCIM/Registrator, the app's settings, GreenMail on this
 * machine, and MainActivity started from the manifest's launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String USER = "driver@localhost";
    protected static final String PASSWORD = "secret";
    protected static final String ADDRESS = "office@localhost";

    protected SharedPreferences sp;
    protected File directory;
    protected GreenMail greenMail;

    @Before
    public void setUp() {
        // SendMailTask's background work runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Item.create is used here only for the parent directory it points into. RecordMailTest
        // checks that this is DCIM/Registrator, the same directory the capture request targets.
        // The directory must already exist, because listFiles returns null for a missing one.
        directory = Item.create("").getParentFile();
        for (File f : directory.listFiles()) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        // greenMail stays null in tests that never call mailServer.
        if (greenMail != null) {
            greenMail.stop();
        }
    }

    /**
     * Starts GreenMail with the user's account and stores the mail settings as PrefActivity does.
     */
    protected void mailServer(ServerSetup setup, String password) {
        // dynamicPort lets GreenMail take a free port, so the real port is read back from
        // whichever server setup.isSecure selects.
        greenMail = new GreenMail(setup.dynamicPort());
        greenMail.start();
        // The account's login is USER with password PASSWORD. The password argument only goes into
        // the settings, so passing "wrong" gives an authentication failure.
        greenMail.setUser(USER, USER, PASSWORD);
        int port = setup.isSecure() ? greenMail.getSmtps().getPort() : greenMail.getSmtp().getPort();
        // commit writes synchronously, so the values are in place before any activity reads them.
        // The port is stored as text, as the settings screen's text entry stores it.
        sp.edit().putString("host", "127.0.0.1").putString("port", String.valueOf(port))
                .putString("user", USER).putString("password", password)
                .putBoolean("ssl", setup.isSecure()).putString("address", ADDRESS).commit();
    }

    protected Item recording(String name) throws IOException {
        // createNewFile leaves the file empty; the tests need only its name.
        Item item = new Item(new File(directory, name).getPath());
        item.createNewFile();
        return item;
    }

    protected MainActivity launch() throws ClassNotFoundException {
        // Resolving the manifest's launcher intent makes the cast below fail if MainActivity is
        // not the launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("valravan.registrator");
        ActivityController<?> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent);
        return (MainActivity) controller.setup().get();
    }

    protected static void idle() {
        // Runs everything posted to the main looper, such as the task's completion and any
        // deferred list loading, so that asserts see the finished state.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
