/*
 * Opens PrefActivity through MainActivity's options menu. The tests check the screen's keys, the
 * summaries derived from the entered values, the duration slider feeding the capture request's
 * time limit, and the clean setting removing older recordings when MainActivity is destroyed.
 */
package valravan.registrator;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void settingsShowEveryValueAsItsSummary() throws Exception {
        PrefActivity activity = options();
        List<String> keys = new ArrayList<String>();
        ListAdapter shown = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < shown.getCount(); i++) {
            keys.add(((Preference) shown.getItem(i)).getKey());
        }
        // The null is a screen entry without a key, in third place.
        assertEquals(Arrays.asList("id", "duration", null, "host", "port", "user", "password", "ssl",
                "address", "clean", "version"), keys);
        assertEquals("Not specified", summary(activity, "host"));
        assertEquals("1.0.1", summary(activity, "version"));

        enter(activity, "host", "smtp.example.org");
        enter(activity, "port", "2525");
        enter(activity, "user", "driver@example.org");
        enter(activity, "password", "secret");
        enter(activity, "address", "office");
        assertEquals("smtp.example.org", summary(activity, "host"));
        assertEquals("2525", summary(activity, "port"));
        assertEquals("driver@example.org", summary(activity, "user"));
        // The password's summary says only whether one is set, never the value.
        assertEquals("Specified", summary(activity, "password"));
        // "office" is not empty yet still shows Not specified; the full address below is shown as
        // entered.
        assertEquals("Not specified", summary(activity, "address"));
        enter(activity, "address", "office@example.org");
        assertEquals("office@example.org", summary(activity, "address"));
    }

    @Test
    public void durationSliderSetsTheCameraLimit() throws Exception {
        PrefActivity activity = options();
        // getView binds a fresh view, which runs onBindView.
        View view = activity.findPreference("duration").getView(null, activity.getListView());
        assertEquals("1", ((TextView) view.findViewById(R.id.min_value)).getText().toString());
        assertEquals("10", ((TextView) view.findViewById(R.id.max_value)).getText().toString());
        ((SeekBar) view.findViewById(R.id.seek_bar)).setProgress(2);
        assertEquals("3", ((TextView) view.findViewById(R.id.current_value)).getText().toString());

        MainActivity main = launch();
        main.onClickVideo(null);
        // A stored 3 becomes a 180-second limit, that is 3 × 60.
        assertEquals(180, shadowOf(main).getNextStartedActivityForResult().intent
                .getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
    }

    @Test
    public void closingTheMainScreenCleansMonthOldRecordingsOnlyWhenCleanIsOn() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_kkmmss", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        // One recording is 20 days old and one 40 days old, so the cutoff falls between them.
        c.add(Calendar.DAY_OF_MONTH, -20);
        Item recent = recording("REGS_" + format.format(c.getTime()) + "_0.mp4");
        c.add(Calendar.DAY_OF_MONTH, -20);
        Item old = recording("REGS_" + format.format(c.getTime()) + "_0.mp4");

        // clean is off by default, so destroying MainActivity leaves the old file.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(old.exists());
        sp.edit().putBoolean("clean", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    private PrefActivity options() throws Exception {
        MainActivity main = launch();
        // Menu.FIRST is the Options item, as StartTest checks.
        shadowOf(main).getOptionsMenu().performIdentifierAction(Menu.FIRST, 0);
        return Robolectric.buildActivity(PrefActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void enter(PreferenceActivity activity, String key, String text) {
        ((EditTextPreference) activity.findPreference(key)).setText(text);
    }

    private static String summary(PreferenceActivity activity, String key) {
        return activity.findPreference(key).getSummary().toString();
    }

}
