/*
 * Checks MyPackAndGoActivity against the files and preferences that Pack and Go in MainActivity
 * leaves behind. save creates an .mht file in the GWR folder with a chosen modification time and
 * maps its number and title both ways in MyPrefsFile. Each test then starts the activity and reads
 * its list through the adapter's title maps. The tests cover the explanation row, the newest-first
 * order, opening a saved article in MainActivity while offline, and ticking and deleting entries.
 * tapUp is shared with MyPreferenceActivityTest.
 */
package net.zensalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyPackAndGoActivityTest {

    private File folder;

    @Before
    public void setUp() {
        // The same folder MainActivity saves into: GWR on external storage.
        folder = new File(Environment.getExternalStorageDirectory(), "GWR");
    }

    // An article as MainActivity's Pack and Go leaves it: its file, and its number and title both ways in MyPrefsFile
    private File save(String number, String title, long modified) throws Exception {
        // mkdirs is repeated on every call, and it does nothing when the folder already exists.
        folder.mkdirs();
        File file = new File(folder, number + ".mht");
        assertTrue(file.createNewFile());
        // The modification time sets the list order, newest first, so each article gets its own
        // value.
        assertTrue(file.setLastModified(modified));
        // apply() writes in the background, but reads from the same SharedPreferences object
        // already see the new values.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.MY_PREFS_NAME, 0).edit()
                .putString(number, title).putString(title, number).apply();
        return file;
    }

    private static MyPackAndGoActivity start() {
        return Robolectric.buildActivity(MyPackAndGoActivity.class).setup().get();
    }

    private static ListView list(MyPackAndGoActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    // Taps the toolbar's up arrow
    static void tapUp(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child is clicked. The up arrow is taken to be one of them.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static String title(ListView list, int position) {
        // Each adapter item is a map of strings read under "title". An item of another type throws
        // ClassCastException.
        return ((Map<String, String>) list.getAdapter().getItem(position)).get("title");
    }

    @Test
    public void withoutPermissionOrArticlesShowsTheExplanation() throws Exception {
        // A saved article without storage permission still gives a single explanation row.
        save("1", "Erster Artikel", 1000000L);
        MyPackAndGoActivity activity = start();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertTrue(title(list(activity), 0).startsWith("Im Pack and Go-Bereich"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission granted but the file deleted, the explanation shows again even though
        // the preference entries remain. The list follows the files.
        new File(folder, "1.mht").delete();
        activity = start();
        assertTrue(title(list(activity), 0).startsWith("Im Pack and Go-Bereich"));
    }

    @Test
    public void listsArticlesNewestFirstAndOpensThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save("1", "Erster Artikel", 1000000L);
        File newer = save("2", "Zweiter Artikel", 2000000L);
        MyPackAndGoActivity activity = start();
        ListView list = list(activity);

        // 2000000 is newer than 1000000, so Zweiter Artikel comes first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Zweiter Artikel", title(list, 0));
        assertEquals("Erster Artikel", title(list, 1));
        assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.item_sub_title)).getText().toString().isEmpty());

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        String packUrl = "file://" + newer.getAbsolutePath();
        assertEquals(packUrl, opened.getStringExtra("pack_url"));

        Site.offline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, opened).setup();
        MainActivity main = controller.get();
        // The file loads even while offline.
        assertEquals(packUrl, shadowOf((WebView) main.findViewById(R.id.activity_main_webview)).getLastLoadedUrl());
        TextView message = main.findViewById(R.id.packandgoMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(main.getString(R.string.pack_and_go_message), message.getText().toString());
        // The banner slides away after 4.5 s, and nothing is left running for MainActivity once it is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // 300 is where the banner's slide ends. A delta of 0 requires it exactly.
        assertEquals(300f, message.getTranslationY(), 0f);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        // Duration.ZERO from getNextScheduledTaskTime means nothing is left queued on the main
        // looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        tapUp(activity.findViewById(R.id.toolbar));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectAllThenDeleteRemovesTickedArticles() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File first = save("1", "Erster Artikel", 1000000L);
        File second = save("2", "Zweiter Artikel", 2000000L);
        MyPackAndGoActivity activity = start();
        ListView list = list(activity);

        // menu_check ticks the box in every row.
        shadowOf(activity).clickMenuItem(R.id.menu_check);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cbBox)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cbBox)).isChecked());

        ((CheckBox) list.getChildAt(1).findViewById(R.id.cbBox)).setChecked(false);
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        // Deleting removes the ticked file and both of its preference keys, number and title. The
        // unticked file stays.
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertFalse(activity.getSharedPreferences(MainActivity.MY_PREFS_NAME, 0).contains("Zweiter Artikel"));
        assertFalse(activity.getSharedPreferences(MainActivity.MY_PREFS_NAME, 0).contains("2"));
        // The activity finishes and starts itself again, so the list is rebuilt.
        assertTrue(activity.isFinishing());
        assertEquals(MyPackAndGoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
