/*
 * Opens MyPreferenceActivity and checks its notification screen. At the default SDK, the toolbar
 * is titled Benachrichtigungen, the fragment has the status and ressort entries, the legacy tone,
 * ringtone and vibrate entries are absent, and the sound-and-vibration entry opens the system
 * notification settings for this package. The up arrow finishes the activity. A second start with
 * SDK_INT forced to 26 checks that the legacy tone entry is still absent and the system entry is
 * present.
 */
package net.zensalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyPreferenceActivityTest {

    @Test
    public void showsNotificationSettingsAndOpensTheSystemOnes() {
        // notification_ressort is set to true before launch, yet the link_ressort summary below
        // reads "0 ausgewählt".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("notification_ressort", true).apply();
        MyPreferenceActivity activity = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Benachrichtigungen", toolbar.getTitle().toString());

        // The settings fragment is the one placed in fragment_container.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull(fragment.findPreference("notification_status"));
        assertEquals("0 ausgewählt", fragment.findPreference("link_ressort").getSummary().toString());
        assertNull(fragment.findPreference("notification_tone"));
        assertNull(fragment.findPreference("notification_ringtone"));
        assertNull(fragment.findPreference("notification_vibrate"));

        // The click listener is called directly, without a tap on a view.
        Preference soundAndVibration = fragment.findPreference("sound_and_vibration");
        soundAndVibration.getOnPreferenceClickListener().onPreferenceClick(soundAndVibration);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("net.zensalio.app", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        MyPackAndGoActivityTest.tapUp(toolbar);
        assertTrue(activity.isFinishing());

        // On API 26 exactly, the system settings stand in for the legacy ones too
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        activity = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertNull(fragment.findPreference("notification_tone"));
        assertNotNull(fragment.findPreference("sound_and_vibration"));
    }
}
