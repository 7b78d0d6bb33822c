/*
 * Stand-in for the device's camera app, which the host here lacks. It answers the
 * MediaStore.ACTION_VIDEO_CAPTURE request an activity started for a result, as a camera app does:
 * it records to the request's EXTRA_OUTPUT and hands the result back to that activity.
 */
package camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

public final class CameraApp {

    private CameraApp() {
    }

    /**
     * Records a short clip into the requested file and answers RESULT_OK with its URI as the data.
     */
    public static Uri record(Activity activity) throws IOException {
        Intent request = request(activity);
        Uri uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] clip = new byte[4096];
        new Random().nextBytes(clip);
        try (OutputStream out = new FileOutputStream(new File(uri.getPath()))) {
            out.write(clip);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    /**
     * The user backs out of the camera: RESULT_CANCELED with no data, and no file written.
     */
    public static void cancel(Activity activity) {
        shadowOf(activity).receiveResult(request(activity), Activity.RESULT_CANCELED, null);
    }

    private static Intent request(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null || !MediaStore.ACTION_VIDEO_CAPTURE.equals(started.intent.getAction())) {
            throw new IllegalStateException("No video capture request to answer");
        }
        return started.intent;
    }

}
