/*
 * Sends one email in the background while a non-cancelable progress dialog shows each stage, then
 * reports the result. doInBackground builds and sends the message from eight string arguments,
 * records a status on an Item and returns ticker, title and text. onPostExecute uses those three
 * strings for a toast and a notification. The dialog created in onPreExecute is shared by the
 * later callbacks.
 */
package valravan.registrator;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import javax.mail.AuthenticationFailedException;

public class SendMailTask extends AsyncTask<String, String, String[]> {

    /**
     * Created in onPreExecute; onProgressUpdate and onPostExecute assume it already exists.
     */
    private ProgressDialog statusDialog;
    private Activity sendMailActivity;
    private NotificationManager nm;
    private static final String TAG="sendMailTaskLog";

    public SendMailTask(Activity activity) {
        sendMailActivity=activity; nm=(NotificationManager)sendMailActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
    }

    protected void onPreExecute() {
        statusDialog = new ProgressDialog(sendMailActivity);
        statusDialog.setMessage(sendMailActivity.getString(R.string.preparing));
        statusDialog.setIndeterminate(false);
        statusDialog.setCancelable(false);
        statusDialog.show();
    }

    // Returns ticker, title and text for the notification shown in onPostExecute
    @Override
    protected String[] doInBackground(String... args) {
        // Expects at least eight arguments, indices 0 to 7; args[6] fills the subject format and
        // is reused as the notification title.
        try {
            Log.d(TAG,"About to instantiate...");
            SendMail androidEmail = new SendMail(args[0],args[1], args[3]);
            androidEmail.createEmailMessage(args[5], String.format(sendMailActivity.getString(R.string.subj),args[6]), args[7]);
            publishProgress(sendMailActivity.getString(R.string.connecting));
            androidEmail.connect(args[2],args[4]);
            publishProgress(sendMailActivity.getString(R.string.sending));
            androidEmail.sendEmail();
            // The 'S' status is set only after sendEmail returns without throwing; every failure
            // path sets 'F' instead.
            new Item(args[7]).setStatus('S');
            Log.d(TAG,"Mail sent");
            return new String[]{sendMailActivity.getString(R.string.ok), args[6], sendMailActivity.getString(R.string.ok)};
        } catch (AuthenticationFailedException e) {
            // This catch must come before the general Exception catch, because an authentication
            // failure is itself an Exception.
            new Item(args[7]).setStatus('F');
            Log.w(TAG,e);
            return new String[]{sendMailActivity.getString(R.string.fail), args[6], sendMailActivity.getString(R.string.fail_auth)};
        } catch (Exception e) {
            new Item(args[7]).setStatus('F');
            // With no exception message, the generic fail string becomes the notification text;
            // otherwise the raw message is shown.
            if (e.getMessage()==null) {
                Log.w(TAG,e);
                return new String[]{sendMailActivity.getString(R.string.fail), args[6], sendMailActivity.getString(R.string.fail)};
            } else {
                Log.w(TAG, e.getMessage(),e);
                return new String[]{sendMailActivity.getString(R.string.fail), args[6], e.getMessage()};
            }
        }
    }


    @Override
    public void onProgressUpdate(String... progress) {
        statusDialog.setMessage(progress[0]);
    }


    @Override
    public void onPostExecute(String[] result) {
        // Dismisses the dialog first, so it does not stay on screen behind the toast.
        statusDialog.dismiss();
        Toast.makeText(sendMailActivity, result[2], Toast.LENGTH_LONG).show();
        Intent intent = new Intent(sendMailActivity, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(sendMailActivity, 0, intent, 0);
        Notification notif;
        Notification.Builder builder = new Notification.Builder(sendMailActivity);
        notif = builder.setContentIntent(pIntent).setSmallIcon(R.drawable.ic_launcher).setTicker(result[0]).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(result[1]).setContentText(result[2]).build();
        // Uses the fixed id 1, so each result replaces the previous notification rather than
        // adding another.
        nm.notify(1, notif);
        // Only an ArchiveActivity host is refreshed so it can show the updated status.
        if (sendMailActivity instanceof ArchiveActivity) ((ArchiveActivity)sendMailActivity).refresh();
    }
}
