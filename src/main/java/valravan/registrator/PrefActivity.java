/*
 * Shows the app's settings from R.xml.pref and keeps each setting's summary line showing its
 * current value. Summaries are set for all seven known keys when the screen resumes. They are set
 * again for any key changed while the screen is in front, since the change listener exists only
 * between onResume and onPause. Empty texts show the no_specified string. The password shows only
 * whether it is set, and the address shows only when it looks like an e-mail address.
 */
package valravan.registrator;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

public class PrefActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "prefLog";

    private static final String KEY_ID_PREFERENCE = "id";
    private static final String KEY_HOST_PREFERENCE = "host";
    private static final String KEY_PORT_PREFERENCE = "port";
    private static final String KEY_USER_PREFERENCE = "user";
    private static final String KEY_PASSWORD_PREFERENCE = "password";
    private static final String KEY_ADDRESS_PREFERENCE = "address";
    private static final String KEY_VERSION_PREFERENCE = "version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and dropped in onPause, so the listener lives only while the screen is
        // visible.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        // Changes made while paused are never delivered, so every summary is refreshed on resume.
        this.updatePreference(KEY_ID_PREFERENCE);
        this.updatePreference(KEY_HOST_PREFERENCE);
        this.updatePreference(KEY_PORT_PREFERENCE);
        this.updatePreference(KEY_USER_PREFERENCE);
        this.updatePreference(KEY_PASSWORD_PREFERENCE);
        this.updatePreference(KEY_ADDRESS_PREFERENCE);
        this.updatePreference(KEY_VERSION_PREFERENCE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key not handled below changes nothing.
        this.updatePreference(key);
    }

    private void updatePreference(String key) {
        // The first six keys must belong to EditTextPreference entries, or the casts below fail.
        Preference preference = findPreference(key);
        if (KEY_ID_PREFERENCE.equals(key)) {
            String value = ((EditTextPreference) preference).getText();
            preference.setSummary(TextUtils.isEmpty(value) ? getString(R.string.no_specified) : value);
        } else if (KEY_HOST_PREFERENCE.equals(key)) {
            String value = ((EditTextPreference) preference).getText();
            preference.setSummary(TextUtils.isEmpty(value) ? getString(R.string.no_specified) : value);
        } else if (KEY_PORT_PREFERENCE.equals(key)) {
            String value = ((EditTextPreference) preference).getText();
            preference.setSummary(TextUtils.isEmpty(value) ? getString(R.string.no_specified) : value);
        } else if (KEY_USER_PREFERENCE.equals(key)) {
            String value = ((EditTextPreference) preference).getText();
            preference.setSummary(TextUtils.isEmpty(value) ? getString(R.string.no_specified) : value);
        } else if (KEY_PASSWORD_PREFERENCE.equals(key)) {
            String value = ((EditTextPreference) preference).getText();
            // The password text itself never appears, only whether one is set.
            preference.setSummary(TextUtils.isEmpty(value) ? getString(R.string.no_specified)
                    : getString(R.string.specified));
        } else if (KEY_ADDRESS_PREFERENCE.equals(key)) {
            String value = ((EditTextPreference) preference).getText();
            // An invalid address shows the same text as a missing one.
            preference.setSummary(PrefActivity.isValidEmail(value) ? value : getString(R.string.no_specified));
        } else if (KEY_VERSION_PREFERENCE.equals(key)) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                // versionName 1.2 with versionCode 5 shows "1.2.5".
                preference.setSummary(info.versionName + "." + info.versionCode);
            } catch (PackageManager.NameNotFoundException ex) {
                // If the package lookup fails, the summary stays as it was.
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    private static boolean isValidEmail(CharSequence target) {
        // Null or empty counts as invalid before the pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
