/*
 * Follows a capture from the Video button to the mail server. MainActivity issues the capture
 * request, CameraApp writes a clip to EXTRA_OUTPUT and returns the result, the send runs on the
 * calling thread, and idle delivers the outcome. The tests check the mail's sender, recipient,
 * subject and attachment, the rename of REGN to REGS or REGF, and the toast and notification text.
 * They also cover a cancelled capture, each missing setting, a result with no data, and the file
 * name's checksum digit.
 */
package valravan.registrator;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import camera.CameraApp;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordMailTest extends AppTest {

    @Test
    public void recordingIsMailedOverSmtpAndMarkedSent() throws Exception {
        mailServer(ServerSetupTest.SMTP, PASSWORD);
        File file = recordAndAnswer();
        // The recording starts with REGN and is renamed REGS after a successful send, so the bytes
        // are read from the renamed file.
        File sent = new File(file.getParent(), file.getName().replace("REGN_", "REGS_"));

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        MimeMessage message = received[0];
        // From is the user setting and To is the address setting.
        assertEquals(USER, message.getFrom()[0].toString());
        assertEquals(ADDRESS, message.getAllRecipients()[0].toString());
        // The subject is R.string.subj formatted with the Item's toString.
        assertEquals(String.format(string(R.string.subj), new Item(file.getPath()).toString()),
                message.getSubject());
        Multipart multipart = (Multipart) message.getContent();
        // The attachment keeps the REGN name the file had when it was sent.
        assertEquals(file.getName(), multipart.getBodyPart(0).getFileName());
        // The clip is 4096 random bytes, so equal bytes show the whole content arrived.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), multipart.getBodyPart(0).getInputStream().readAllBytes());

        assertFalse(file.exists());
        assertOutcome(string(R.string.ok));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void recordingIsMailedOverSmtpsWithSsl() throws Exception {
        // With the SMTPS setup, mailServer stores ssl true and the SMTPS port.
        mailServer(ServerSetupTest.SMTPS, PASSWORD);
        File file = recordAndAnswer();

        assertEquals(1, greenMail.getReceivedMessages().length);
        assertTrue(new File(file.getParent(), file.getName().replace("REGN_", "REGS_")).exists());
    }

    @Test
    public void recordingIsMailedWhenTheCameraAppReturnsNoData() throws Exception {
        mailServer(ServerSetupTest.SMTP, PASSWORD);
        MainActivity activity = launch();
        activity.onClickVideo(null);
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The path is taken from the request, and the result is delivered with null data, so
        // sending must not depend on the returned Intent.
        File file = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.createNewFile();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();

        assertEquals(1, greenMail.getReceivedMessages().length);
        assertTrue(new File(file.getParent(), file.getName().replace("REGN_", "REGS_")).exists());
    }

    @Test
    public void wrongPasswordMarksFailedAndSaysSo() throws Exception {
        mailServer(ServerSetupTest.SMTP, "wrong");
        File file = recordAndAnswer();

        assertEquals(0, greenMail.getReceivedMessages().length);
        // On an authentication failure the file is renamed REGF and the fail_auth text is shown.
        assertTrue(new File(file.getParent(), file.getName().replace("REGN_", "REGF_")).exists());
        assertOutcome(string(R.string.fail_auth));
    }

    @Test
    public void cancelledCaptureMailsNothing() throws Exception {
        mailServer(ServerSetupTest.SMTP, PASSWORD);
        MainActivity activity = launch();
        activity.onClickVideo(null);
        CameraApp.cancel(activity);
        idle();

        assertEquals(0, greenMail.getReceivedMessages().length);
        // A cancelled capture shows neither a dialog nor a toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void eachEmptyMailSettingStopsMailingAndIsNamed() throws Exception {
        mailServer(ServerSetupTest.SMTP, PASSWORD);
        // keys and names are parallel arrays. Each pass empties one setting, records, checks that
        // the toast names that setting, then restores it. password is not among them.
        String[] keys = {"host", "port", "user", "address"};
        int[] names = {R.string.host, R.string.port, R.string.user, R.string.address};
        for (int k = 0; k < keys.length; k++) {
            String value = sp.getString(keys[k], "");
            sp.edit().putString(keys[k], "").commit();
            File file = recordAndAnswer();

            assertEquals(string(R.string.no_specified) + ": " + string(names[k]),
                    ShadowToast.getTextOfLatestToast());
            // The recording keeps its REGN name and no dialog was opened.
            assertTrue(file.exists());
            assertNull(ShadowDialog.getLatestDialog());
            sp.edit().putString(keys[k], value).commit();
        }
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void requestNamesTheFileWithIdAndChecksumDigit() throws Exception {
        sp.edit().putString("id", "a7").commit();
        MainActivity activity = launch();
        activity.onClickVideo(null);
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;

        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.getAction());
        Uri uri = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(uri.getPath());
        assertEquals(directory, file.getParentFile());
        assertEquals("Registrator", directory.getName());
        assertEquals("DCIM", directory.getParentFile().getName());
        String name = file.getName();
        // REGN, 8 date digits, 6 time digits, the id, one check digit.
        assertTrue(name, name.matches("REGN_\\d{8}_\\d{6}_a7_\\d\\.mp4"));
        int sum = 0;
        // Dropping the last 6 characters ("_d.mp4") sums every digit before them, including the
        // id's digits. Example: REGN_20260101_000000_a7 gives 2+0+2+6+0+1+0+1 = 12, plus 7 = 19,
        // so the check digit is 9.
        for (char c : name.substring(0, name.length() - 6).toCharArray()) {
            sum += Character.isDigit(c) ? c - '0' : 0;
        }
        // length - 5 is the digit just before ".mp4".
        assertEquals(sum % 10, name.charAt(name.length() - 5) - '0');
    }

    /**
     * Video, as the user taps it, and the camera app's OK; returns the recording as it was made.
     */
    private File recordAndAnswer() throws Exception {
        MainActivity activity = launch();
        activity.onClickVideo(null);
        // record writes the clip and delivers RESULT_OK; idle then lets the outcome reach the UI.
        File file = new File(CameraApp.record(activity).getPath());
        idle();
        return file;
    }

    private static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static void assertOutcome(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The toast and notification id 1 must carry the same text.
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A dialog must have been shown during sending, or getLatestDialog is null and this line
        // throws; it must have been dismissed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

}
