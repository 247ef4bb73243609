/*
 * Shows the offline articles saved as .mht files in a GWR folder on external storage and lets the
 * user open or delete them. simpleAdapterListView builds the list during onCreate: it looks up
 * each file's base name in the MyPrefsFile preferences to get its title and uses the file date as
 * the subtitle. Tapping a row starts MainActivity with a file URL in the pack_url extra. When
 * storage permission is missing, the folder is absent or it holds no files, a single help-text row
 * is shown instead. The options menu checks all visible rows or deletes the checked ones along
 * with their preference entries, then restarts the activity to rebuild the list.
 */
package net.zensalio.app;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPackAndGoActivity extends AppCompatActivity
{
	Toolbar toolbar;
	WebView mWebView;

	/**
	 * Help text shown as the only row when there is nothing to list.
	 */
	String pack_and_go_text = "Im Pack and Go-Bereich kannst Du offline Texte lesen, die Du zuvor heruntergeladen hast." +
			" Um den gespeicherten Artikel zu lesen gehst Du ins Hauptmenu (links) und tippst unter Einstellungen" +
			" auf den Menupunkt Pack and Go. Zum Speichern eines Artikels tippe bitte auf der Seite des Textes auf den" +
			" blauen+-Button unten rechts und dann auf das Symbol mit der Diskette.";

	String path = Environment.getExternalStorageDirectory().toString();
	/**
	 * The leading slash is treated as a child name, so this resolves to GWR directly under the
	 * external storage root.
	 */
	File folder = new File(path, "/GWR");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		mWebView = findViewById(R.id.activity_main_webview);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pack_and_go);

		// Called after setContentView because it looks up the list view in the inflated layout.
		simpleAdapterListView();

		toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		toolbar.setNavigationOnClickListener(view -> finish());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.menu_pack_and_go, menu);

		return super.onCreateOptionsMenu(menu);
	}

	private void simpleAdapterListView()
	{
		// Listing needs both granted storage permission and an existing folder; otherwise the
		// outer else branch shows the help row.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && folder.exists())
		{
			List<Map<String, String>> data = new ArrayList<>();
			Map<String, String> item;

			File files[] = folder.listFiles();

			// Sort by date
			if (files != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				// Sorts newest first; below Android N the array keeps whatever order listFiles
				// returns.
				Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
			}


			if (files != null && files.length > 0)
			{
				for (File file : files)
				{
					// Only regular files ending in .mht become rows; every other entry is skipped.
					if (file.getName().endsWith(".mht") && file.isFile())
					{
						item = new HashMap<>();
						String fname = file.getName();
						// The part before the first dot is the preference key, for example a file
						// named news_42.mht gives the key news_42.
						String[] parts = fname.split("\\.");

						String filename = parts[0];
						fname = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GWR" + File.separator + fname;

						File files2 = new File(fname);
						SharedPreferences sp = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

						// Title
						String read_title = sp.getString(filename, "Leer");
						if (read_title != null)
						{
							// The map is added to the list before it is filled, and because the
							// list holds that same object, the later puts still show up.
							data.add(item);
							item.put("title", read_title);

							// Subtitle with date
							Date date_saved = new Date(files2.lastModified());
							// The subtitle is the file's modification time, full date plus short
							// time in the device locale, joined by a dash.
							item.put("description", DateFormat.getDateInstance(DateFormat.FULL).format(date_saved) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date_saved));

							// Use SimpleAdapter.
							SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.pack_and_go_item, new String[]{"title", "description", "checkbox"}, new int[]{R.id.item_title, R.id.item_sub_title});
							ListView lv = findViewById(android.R.id.list);
							lv.setAdapter(adapter);

						}
						else
						{
							// Delete articles that are no longer in shared preferences
							if (files2.exists())
							{
								// If deletion fails, only a console message is printed and the
								// preference cleanup still runs.
								boolean deleted = files2.delete();
								if (!deleted)
								{
									System.out.println("Artikel konnte nicht gelöscht werden.");
								}
								// Delete from sharedpreferences
								sp.edit().remove(read_title).apply();
								sp.edit().remove(filename).apply();
								// Restarting the activity rebuilds the list without the removed
								// article.
								finish();
								startActivity(getIntent());
							}

						}
					}
				}

				// 	Click
				ListView lvv = findViewById(android.R.id.list);
				lvv.setOnItemClickListener((parent, view, position, id) -> {
					// The tapped row's position is used as an index into the sorted files array to
					// build the file URL.
					String fname3 = files[position].getName();
					String url = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GWR" + File.separator + fname3;

					Intent myIntent = new Intent(MyPackAndGoActivity.this, MainActivity.class);
					myIntent.putExtra("pack_url", url);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(myIntent);
				});
			}
			else
			{
				// The folder exists but has no files, so the help text is shown in the empty-state
				// layout.
				item = new HashMap<>();
				data.add(item);
				item.put("title", pack_and_go_text);
				String[] from2 = {"title"};
				int[] to2 = {R.id.item_title};

				SimpleAdapter adapter2 = new SimpleAdapter(this, data, R.layout.pack_and_go_empty, from2, to2);

				ListView lvv = findViewById(android.R.id.list);
				lvv.setAdapter(adapter2);
			}
		}
		else
		{
			// No permission or no folder gives the same help row as an empty folder.
			List<Map<String, String>> data = new ArrayList<>();
			Map<String, String> item;

			item = new HashMap<>();
			data.add(item);
			item.put("title", pack_and_go_text);
			String[] from2 = {"title"};
			int[] to2 = {R.id.item_title};

			SimpleAdapter adapter2 = new SimpleAdapter(this, data, R.layout.pack_and_go_empty, from2, to2);

			ListView lvv = findViewById(android.R.id.list);
			lvv.setAdapter(adapter2);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
    	// Without permission or the folder, every menu item is consumed here and nothing else
    	// happens.
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && folder.exists()) {
			int id = item.getItemId();
			switch (id) {
				case R.id.menu_check:
					// Select all checkboxes
					ListView lvcheck = findViewById(android.R.id.list);
					for (int j = 0; j < lvcheck.getAdapter().getCount(); j++) {
						// Rows scrolled off screen have no child view
						if (lvcheck.getChildAt(j) != null && lvcheck.getChildAt(j).findViewById(R.id.cbBox) != null) {
							CheckBox cb2 = lvcheck.getChildAt(j).findViewById(R.id.cbBox);
							if (!cb2.isChecked()) {
								// Only unchecked boxes are touched, and this call sets them to
								// checked.
								cb2.setChecked(!cb2.isChecked());
							}
						}
					}
					break;
				case R.id.menu_delete:
					// Noch checked?
					boolean cb_checked = false;

					// Delete selected checkboxes
					ListView lvdel = findViewById(android.R.id.list);
					for (int j = 0; j < lvdel.getAdapter().getCount(); j++) {
						if (lvdel.getChildAt(j) != null && lvdel.getChildAt(j).findViewById(R.id.cbBox) != null) {
							CheckBox cb2 = lvdel.getChildAt(j).findViewById(R.id.cbBox);
							if (cb2.isChecked()) {
								TextView tt2 = lvdel.getChildAt(j).findViewById(R.id.item_title);
								// Get Title
								String title = tt2.getText().toString();
								cb_checked = true;
								SharedPreferences sp = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
								// Preferences also map the title back to the file base name; the
								// default text is used if the title is unknown.
								String filenamePlusData = sp.getString(title, "Leer");    // Dateiname plus Datum
								// Keeps the text after the last underscore, for example news_42
								// gives 42, and that suffix is a third key removed below.
								String filename = filenamePlusData.substring(filenamePlusData.lastIndexOf("_") + 1);

								// Delete files and preferences
								String fname2 = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GWR" + File.separator + filenamePlusData + ".mht";
								File file = new File(fname2);
								if (file.exists()) {
									boolean deleted = file.delete();
									if (!deleted) {
										System.out.println("Artikel konnte nicht gelöscht werden.");
									}

									// Delete from sharedpreferences
									sp.edit().remove(title).apply();
									sp.edit().remove(filenamePlusData).apply();
									sp.edit().remove(filename).apply();
								}
							}
						}
					}
					// Restarts only when something was checked, so a delete with nothing selected
					// leaves the screen as it is.
					if (cb_checked) {
						// Reload all
						finish();
						startActivity(getIntent());
					}
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}
    	return true;
	}

}
