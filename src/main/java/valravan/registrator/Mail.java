/*
 * Mails a recording using the SMTP settings kept in default shared preferences. send checks host,
 * port, user and address in that order. At the first empty one it shows a toast naming the setting
 * and sends nothing; otherwise it hands all values to SendMailTask.
 */
package valravan.registrator;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class Mail {

    private static final String TAG = "mailLog";

    private SharedPreferences sp;
    private Activity activity;

    public Mail(Activity activity) {
        this.activity = activity;
        sp = PreferenceManager.getDefaultSharedPreferences(this.activity);
    }

    public void send(Item item) {
        if (BuildConfig.DEBUG) Log.d(TAG, "Item: " + item);
        String host = sp.getString("host", "");
        if (host.isEmpty()) {
            this.msgNoSpec(R.string.host);
            return;
        } else {
            if (BuildConfig.DEBUG) Log.d(TAG, "Host: " + host);
        }
        String port = sp.getString("port", "");
        if (port.isEmpty()) {
            this.msgNoSpec(R.string.port);
            return;
        } else {
            if (BuildConfig.DEBUG) Log.d(TAG, "Port: " + port);
        }
        String user = sp.getString("user", "");
        if (user.isEmpty()) {
            this.msgNoSpec(R.string.user);
            return;
        } else {
            if (BuildConfig.DEBUG) Log.d(TAG, "User: " + user);
        }
        // The password may be empty; only a mask of it reaches the log.
        String password = sp.getString("password", "");
        if (BuildConfig.DEBUG) Log.d(TAG, "Password: " + (password.isEmpty() ? "" : "***"));
        boolean ssl = sp.getBoolean("ssl", false);
        if (BuildConfig.DEBUG) Log.d(TAG, "SSL: " + ssl);
        String address = sp.getString("address", "");
        if (address.isEmpty()) {
            this.msgNoSpec(R.string.address);
            return;
        } else {
            if (BuildConfig.DEBUG) Log.d(TAG, "Address: " + address);
        }
        // The argument order is host, port, protocol, user, password, address, then the subject,
        // which is the item's formatted stamp, and the file path; ssl picks smtps over smtp.
        new SendMailTask(activity).execute(host, port, ssl ? "smtps" : "smtp",
                user, password, address, item.toString(), item.getPath());
    }

    private void msgNoSpec(int resId) {
        // Shows the no_specified text, a colon and the missing setting's label.
        Toast.makeText(activity, activity.getString(R.string.no_specified)
                + ": " + activity.getString(resId), Toast.LENGTH_LONG).show();
    }

}
