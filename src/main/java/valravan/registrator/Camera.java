/*
 * Starts the camera app's video capture into a freshly named recording file. It keeps that file so
 * MainActivity can use it when the result returns under REQUEST_CODE_VIDEO.
 */
package valravan.registrator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

public class Camera {

    private final static String TAG = "cameraLog";

    private SharedPreferences sp;
    private Activity activity;
    private Item item;

    public Camera(Activity activity) {
        this.activity = activity;
        sp = PreferenceManager.getDefaultSharedPreferences(this.activity);
    }

    /**
     * Must run before getItem returns anything but null; each call replaces the remembered file
     * with a new one.
     */
    public void record() {
        int duration = sp.getInt("duration", 1);
        if (BuildConfig.DEBUG) Log.d(TAG, "Duration: " + duration);
        item = Item.create(sp.getString("id", ""));
        Uri uri = Uri.fromFile(item);
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The limit is given in seconds, so the stored value counts minutes: the default of 1
        // allows 60 seconds.
        i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60 * duration);
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(i, Constants.REQUEST_CODE_VIDEO);
    }

    /** The file the last record asked the camera app to write. */
    public Item getItem() {
        return item;
    }

}
