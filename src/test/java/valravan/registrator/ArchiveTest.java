/*
 * Drives ArchiveActivity as a user would. Each recording is created with a status letter after REG
 * and a date and time in its name, the archive is opened from MainActivity, and rows are checked
 * or acted on through the long-press menu. The tests assert newest-first order, the icon for each
 * status, resending that ends in a REGS name, the effects of delete and delete-before on disk and
 * in the list, file names with no date, and playback.
 */
package valravan.registrator;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArchiveTest extends AppTest {

    @Test
    public void listsRecordingsNewestFirstWithDateAndStatusIcon() throws Exception {
        // The files are created oldest first, so the listing order below comes from the dates in
        // the names, not from creation order.
        Item january = recording("REGF_20260115_090000_1.mp4");
        Item morning = recording("REGN_20261201_090000_2.mp4");
        Item later = recording("REGS_20261201_100000_3.mp4");
        ArchiveActivity activity = archive();

        // Expected order is 2026-12-01 10:00:00, then 09:00:00 the same day, then 2026-01-15.
        assertEquals(names(later, morning, january), names(activity));
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        // S rows show ok, N rows show no icon (0 means a null drawable in the ternary below), and
        // F rows show fail.
        int[] icons = {R.drawable.ok, 0, R.drawable.fail};
        for (int i = 0; i < icons.length; i++) {
            android.view.View row = adapter.getView(i, null, list);
            // The label is Item.toString.
            assertEquals(adapter.getItem(i).toString(), ((TextView) row.findViewById(R.id.label)).getText().toString());
            ImageView icon = row.findViewById(R.id.icon);
            assertEquals(icons[i], icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void sendMailsTheRecordingAgainAndMarksItSent() throws Exception {
        mailServer(ServerSetupTest.SMTP, PASSWORD);
        Item failed = recording("REGF_20261201_090000_2.mp4");
        ArchiveActivity activity = archive();
        // Because the executor is synchronous and choose idles the looper, sending is finished
        // before the asserts run.
        choose(activity, 0, R.string.send);

        assertEquals(1, greenMail.getReceivedMessages().length);
        // The REGF file no longer exists and the list holds the same date under REGS, so the
        // recording was renamed rather than copied.
        assertFalse(failed.exists());
        assertEquals(names(new Item(new File(directory, "REGS_20261201_090000_2.mp4").getPath())), names(activity));
    }

    @Test
    public void sendWithoutMailSettingsLeavesTheRecordingNew() throws Exception {
        // No mailServer call, so every mail setting is empty; the toast names host.
        recording("REGF_20261201_090000_2.mp4");
        ArchiveActivity activity = archive();
        choose(activity, 0, R.string.send);

        assertEquals(activity.getString(R.string.no_specified) + ": " + activity.getString(R.string.host),
                ShadowToast.getTextOfLatestToast());
        // After the failed check the file carries N instead of F, and it is still the only file in
        // the directory.
        assertTrue(new File(directory, "REGN_20261201_090000_2.mp4").exists());
        assertEquals(1, directory.list().length);
    }

    @Test
    public void deleteRemovesOnlyThatRecording() throws Exception {
        // After the newest-first sort, chosen is row 0 and older is row 1.
        Item older = recording("REGS_20261130_090000_5.mp4");
        Item chosen = recording("REGS_20261201_090000_2.mp4");
        ArchiveActivity activity = archive();
        choose(activity, 0, R.string.delete);

        assertFalse(chosen.exists());
        assertEquals(names(older), names(activity));
    }

    @Test
    public void deleteBeforeRemovesOnlyOlderRecordings() throws Exception {
        // 23:59:59 on the 30th and 00:00:01 on the 1st are two seconds apart across a date change,
        // so the cut depends on date and time together. Row 1 is chosen because newer sorts above
        // it.
        Item older = recording("REGS_20261130_235959_4.mp4");
        Item chosen = recording("REGF_20261201_000001_4.mp4");
        Item newer = recording("REGN_20261202_090000_4.mp4");
        ArchiveActivity activity = archive();
        choose(activity, 1, R.string.delete_before);

        assertFalse(older.exists());
        // The chosen recording survives, so only strictly older recordings are removed.
        assertEquals(names(newer, chosen), names(activity));
    }

    @Test
    public void fileWithoutADateIsLeftOutAndLeftAlone() throws Exception {
        // .nomedia has no date in its name: it is not listed and survives delete-before.
        File marker = new File(directory, ".nomedia");
        marker.createNewFile();
        Item older = recording("REGS_20261130_090000_5.mp4");
        Item chosen = recording("REGS_20261201_090000_2.mp4");
        ArchiveActivity activity = archive();
        assertEquals(names(chosen, older), names(activity));
        choose(activity, 0, R.string.delete_before);

        assertFalse(older.exists());
        assertTrue(marker.exists());
    }

    @Test
    public void tappingARecordingPlaysIt() throws Exception {
        Item item = recording("REGS_20261201_090000_2.mp4");
        ArchiveActivity activity = archive();
        ListView list = activity.getListView();
        // Clicks position 0 with a freshly built row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) play.findViewById(R.id.video));
        assertEquals(Uri.fromFile(item).toString(), video.getVideoURIString());
        // The video URI is the recording's file URI, and the START state shows playback began
        // during setup.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    private ArchiveActivity archive() throws Exception {
        MainActivity main = launch();
        // A null View is passed as the click source.
        main.onClickArchive(null);
        ArchiveActivity activity = Robolectric.buildActivity(ArchiveActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    /**
     * Long-presses the row and picks the context menu's entry, as a user does.
     */
    private static void choose(ArchiveActivity activity, int position, int title) {
        ListView list = activity.getListView();
        // getChildAt indexes the visible children, which match positions only while the list is
        // unscrolled. performLongClick returns true only if the long press was handled.
        assertTrue(list.getChildAt(position).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // Entries are matched by their label text, so menu order does not matter. If nothing
            // matches, nothing is clicked and the caller's asserts fail.
            if (entries.getItem(i).toString().equals(activity.getString(title))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        idle();
    }

    /**
     * Comparing names lets List.equals compare strings instead of Item objects.
     */
    private static List<String> names(Item... items) {
        List<String> names = new ArrayList<String>();
        for (Item item : items) {
            names.add(item.getName());
        }
        return names;
    }

    private static List<String> names(ArchiveActivity activity) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Item) adapter.getItem(i)).getName());
        }
        return names;
    }

}
