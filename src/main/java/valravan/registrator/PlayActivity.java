/*
 * Plays one recording whose file path arrives as a string extra, with standard media controls
 * anchored to the video view.
 */
package valravan.registrator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class PlayActivity extends Activity {

    private final static String TAG = "playLog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play);

        final VideoView video = findViewById(R.id.video);

        MediaController mc = new MediaController(this);
        mc.setAnchorView(video);
        video.setMediaController(mc);

        Intent intent = getIntent();
        // The extra must be present, because a null path makes the File constructor throw.
        String path = intent.getStringExtra(Intent.EXTRA_ORIGINATING_URI);
        if (BuildConfig.DEBUG) Log.d(TAG, "Path: " + path);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        video.setVideoURI(uri);
        video.requestFocus();
        // VideoView holds the start request until the file is prepared, so calling it right after
        // setting the URI is enough.
        video.start();
    }

}
