/*
 * Home screen that starts a recording, opens the archive or the settings, and mails each finished
 * recording as soon as the camera app reports back. Camera.record launches the capture for a
 * result, and onActivityResult then picks the file and passes it to Mail.send. When the activity
 * is destroyed with the clean setting on, recordings older than a month are removed.
 */
package valravan.registrator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MainActivity extends Activity {

    private static final String TAG = "mainLog";

    private Camera camera;
    private Mail mail;
    private SharedPreferences sp;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mail = new Mail(this);
        camera = new Camera(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void onClickVideo(View v) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Click video");
        camera.record();
    }

    public void onClickArchive(View v) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Click archive");
        startActivity(new Intent(this, ArchiveActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Request code: " + requestCode +", result code: " + resultCode);
        // A cancelled capture mails nothing; any other result code goes on to the switch.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (BuildConfig.DEBUG) Log.d(TAG, "Canceled");
            return;
        }
        switch (requestCode) {
            case Constants.REQUEST_CODE_VIDEO:
                // The captured file is mailed right after recording; its path comes from the
                // returned data URI, or is the file asked for when the camera app returns none.
                mail.send(data != null && data.getData() != null
                        ? new Item(data.getData().getPath()) : camera.getItem());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem mi = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.options);
        // With an intent set on it, picking this item starts PrefActivity without any
        // item-selected handling.
        mi.setIntent(new Intent(this, PrefActivity.class));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup is opt-in and runs on the main thread while the activity is destroyed.
        if (sp.getBoolean("clean", false)) {
            Item.clean();
        }
    }

}
