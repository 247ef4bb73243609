/*
 * Hosts the notification settings screen. The activity sets up a toolbar whose back arrow closes
 * it, then places MyPreferenceFragment in the fragment container. The fragment loads the
 * pref_notification XML and trims it by Android version. Below Android O it keeps the app's own
 * tone, ringtone and vibrate options; from O on it keeps a single entry that opens the system
 * notification settings for this app.
 */
package net.zensalio.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class MyPreferenceActivity extends AppCompatActivity
{
	Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);

		//Toolbar
		toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Benachrichtigungen");
		}

		toolbar.setNavigationOnClickListener(view -> finish());

		getFragmentManager().beginTransaction().replace(R.id.fragment_container, new MyPreferenceFragment())
				.commit();
	}


	public static class MyPreferenceFragment extends PreferenceFragment
	{
		@Override
		public void onResume()
		{
			super.onResume();
			PreferenceManager.getDefaultSharedPreferences(getActivity());
		}

		@Override
		public void onCreate(final Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_notification);

			// Summary ressorts
			android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			if (sp.getBoolean("notification_ressort", false))
			{
				// When the ressort option is on, the summary shows a fixed zero count.
				findPreference("link_ressort").setSummary("0" + " ausgewählt");
			}

			// Include legacy sound and vibrate settings when API < 26
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// From Android O the notification channel controls sound and vibration, so the
				// app's own switches are removed here.
				PreferenceCategory mCategory = (PreferenceCategory) findPreference("personalisation");

				mCategory.removePreference(findPreference("notification_tone"));

				mCategory.removePreference(findPreference("notification_ringtone"));

				mCategory.removePreference(findPreference("notification_vibrate"));
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			{
				PreferenceCategory mCategory = (PreferenceCategory) findPreference("personalisation");

				// Below O the entry that opens the system channel settings is removed, since there
				// are no channels to configure.
				mCategory.removePreference(findPreference("sound_and_vibration"));

			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				Preference pref = getPreferenceManager().findPreference("sound_and_vibration");
				if (pref != null)
				{
					pref.setOnPreferenceClickListener(preference -> {

						// Opens the system notification page for this package, and the listener
						// returns true to mark the click as handled.
						Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
						intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
						startActivity(intent);
						return true;
					});
				}
			}
		}
	}
}
