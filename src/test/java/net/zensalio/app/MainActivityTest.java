/*
 * Drives MainActivity under Robolectric through its visible behaviour: start-up with and without
 * network, push_url and pack_url extras, page loading, link routing, the drawer, pull to refresh,
 * scrolling, the speed-dial actions, the back key and state restore. Each test starts after
 * Site.online() and ends with Site.close(), launches through Site, and waits with Site.await on a
 * condition rather than a fixed delay. Dialogs, toasts, started activities and WebView calls are
 * read from Robolectric shadows. The tests that need the error path switch to Site.offline()
 * partway through or before launch.
 */
package net.zensalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The tests compare WebView.getUrl() with this exact string, trailing slash included. Launches
     * whose push_url is not on the site also end up here.
     */
    private static final String HOME = "https://www.zensalio.net/gwr/";
    /**
     * Pack and Go uses this URL's last path segment, freiheit, as the saved article's key and file
     * name.
     */
    private static final String ARTICLE = "https://www.zensalio.net/gwr/2020/05/freiheit/";

    /**
     * Each test starts with the site online. Tests that need the network-error path switch over
     * themselves.
     */
    @Before
    public void setUp() throws Exception {
        Site.online();
    }

    /**
     * JUnit runs this after every test, including failed ones, so Site.close() is never skipped.
     */
    @After
    public void tearDown() throws Exception {
        Site.close();
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.activity_main_webview);
    }

    /**
     * Returns only once the WebView reports HOME, so each caller starts from a loaded home page.
     */
    private static MainActivity launchHome() throws Exception {
        MainActivity activity = Site.launch(Site.launcherIntent());
        Site.await(() -> HOME.equals(webView(activity).getUrl()));
        return activity;
    }

    /**
     * Only the latest dialog is checked. An older dialog with the same title therefore satisfies
     * this wait at once, until a newer dialog replaces it.
     */
    private static void awaitDialog(String title) throws Exception {
        Site.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    /**
     * After the click, the main looper runs until idle. Work the click posts to the main thread
     * has then run before the caller asserts.
     */
    private static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes one intent from Robolectric's queue of started activities, so calls must
     * follow the order in which the app starts them.
     */
    private static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // Opens the speed dial with its button and taps the item with this title
    private static void tapFabItem(MainActivity activity, String title) {
        // The child views are read only after this lookup, so the item search below runs against
        // the opened dial.
        FabSpeedDial fabSpeedDial = activity.findViewById(R.id.fabSpeedDial);
        // The last child is clicked as the main button. This opens the dial before its items are
        // searched.
        fabSpeedDial.getChildAt(fabSpeedDial.getChildCount() - 1).performClick();
        ArrayList<View> found = new ArrayList<>();
        // Items are matched by content description, not by text. If no item has this title,
        // found.get(0) throws and the test fails.
        fabSpeedDial.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    @Test
    public void startOnlineShowsSplashAndLoadsHome() throws Exception {
        MainActivity activity = launchHome();

        // The splash logo and background are still visible right after HOME loads, and no dialog
        // has been shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageLogo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageBackground).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startOfflineOffersPackAndGoAndRetry() throws Exception {
        // The site is offline before launch, so the first check already fails.
        Site.offline();
        MainActivity activity = Site.launch(Site.launcherIntent());
        awaitDialog("Netzwerkfehler");
        // Null here means the WebView was never asked to load anything while offline.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());

        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button of the network-error dialog starts MyPackAndGoActivity.
        assertEquals(MyPackAndGoActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // The current dialog is kept so the wait below can tell when the retry has replaced it.
        // awaitDialog alone would match this old dialog at once.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        Site.await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        awaitDialog("Netzwerkfehler");

        Site.online();
        // The negative button retries. This time it clicks the newest dialog, with the site
        // online, so HOME loads.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        Site.await(() -> HOME.equals(webView(activity).getUrl()));
    }

    @Test
    public void secondLauncherStartFinishesItself() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Site.launcherIntent());
        // The flag must be set before setup(), which runs the activity through create, start and
        // resume. A start that is not the task root then finishes at once.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();

        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pushUrlLoadsSitePagesOnly() throws Exception {
        // A push_url on the site loads exactly as given.
        MainActivity activity = Site.launch(new Intent().putExtra("push_url", ARTICLE));
        Site.await(() -> ARTICLE.equals(webView(activity).getUrl()));

        // This URL has the same /gwr/ path but another host, and it falls back to HOME, so the
        // host decides the outcome.
        MainActivity other = Site.launch(new Intent().putExtra("push_url", "https://example.org/gwr/"));
        Site.await(() -> HOME.equals(webView(other).getUrl()));
    }

    @Test
    public void pageLoadingShowsProgressAndFabOnArticlesOnly() throws Exception {
        MainActivity activity = launchHome();
        WebView webView = webView(activity);
        ProgressBar bar = activity.findViewById(R.id.progressBarHorizontal);
        View fab = activity.findViewById(R.id.fabSpeedDial);

        // The URL is loaded first, so getUrl() matches the page named in the client callbacks
        // below.
        webView.loadUrl(ARTICLE);
        // The callbacks are called directly through the shadow to step the activity through one
        // page load by hand.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, ARTICLE, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressCircle).getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, fab.getVisibility());

        // At 40 the bar shows that value and stays visible. At 100 it hides.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // When the page finishes, the logo hides, and the fab shows because ARTICLE is an article
        // page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ARTICLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageLogo).getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());

        // The fab stays hidden on each of these: home, the listed section pages and a local .mht
        // file. The page string is the assertion message, so a failure names the page.
        for (String page : new String[]{HOME, HOME + "category/ausgaben/", HOME + "buchverlag/", HOME + "kontakt/",
                HOME + "impressum/", "file:///sdcard/GWR/1.mht"}) {
            webView.loadUrl(page);
            shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
            assertEquals(page, View.INVISIBLE, fab.getVisibility());
        }
    }

    @Test
    public void linksStayOnSiteOrOpenAnotherApp() throws Exception {
        MainActivity activity = launchHome();
        WebView webView = webView(activity);

        // true means the WebView itself handles the site link and the URL loads in place.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ARTICLE));
        Site.await(() -> ARTICLE.equals(webView.getUrl()));

        // A link to another host becomes an ACTION_VIEW intent that carries the exact URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/");
        Site.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/", view.getDataString());

        // From here Robolectric fails startActivity when no activity resolves the intent. The
        // unknown scheme therefore reaches the app's error dialog instead of being recorded as
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "unknown://link");
        awaitDialog("Aufruf nicht möglich");

        Site.offline();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, HOME + "links/");
        awaitDialog("Netzwerkfehler");
        // The URL is still ARTICLE: the offline site link was not loaded.
        assertEquals(ARTICLE, webView.getUrl());
    }

    @Test
    public void drawerOpensAndItsEntriesLoadPagesOrScreens() throws Exception {
        MainActivity activity = launchHome();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        // After the click, the looper runs a second of time so the drawer's open animation can be
        // scheduled.
        activity.findViewById(R.id.navigationButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // as a frame drawn: the drawer's slide settles
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Home is checked at start. The impressum title is a SpannableString whose first character
        // carries a bold StyleSpan.
        assertTrue(menu.findItem(R.id.nav_home).isChecked());
        StyleSpan[] bold = ((SpannableString) menu.findItem(R.id.nav_impressum).getTitle())
                .getSpans(0, 1, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());

        // performIdentifierAction goes through the menu's item listener as a tap would.
        // Medienschau loads its tag page and unchecks home.
        menu.performIdentifierAction(R.id.nav_medienschau, 0);
        Site.await(() -> (HOME + "tag/medienschau/").equals(webView(activity).getUrl()));
        assertFalse(menu.findItem(R.id.nav_home).isChecked());

        // Notifications, Pack and Go and Rate App each start one activity. They are popped in this
        // order.
        menu.performIdentifierAction(R.id.nav_notification, 0);
        assertEquals(MyPreferenceActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_pack_and_go, 0);
        assertEquals(MyPackAndGoActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.rateApp, 0);
        // Rate App opens a market URI that names this package.
        assertEquals("market://details?id=net.zensalio.app", nextStartedActivity().getDataString());

        Site.offline();
        // An entry that loads a site page shows the network-error dialog while offline.
        menu.performIdentifierAction(R.id.nav_impressum, 0);
        awaitDialog("Netzwerkfehler");
    }

    @Test
    public void menuArrowsShowAndHideSubEntries() throws Exception {
        MainActivity activity = launchHome();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Each row holds a parent entry followed by its two sub-entries.
        int[][] groups = {{R.id.nav_abo, R.id.nav_foerderabo, R.id.nav_freiabos},
                {R.id.nav_ueber_uns, R.id.nav_grundlagen, R.id.nav_hoeren},
                {R.id.nav_kontakte, R.id.nav_adressliste, R.id.nav_links}};

        for (int[] group : groups) {
            // The arrow is a TextView inside the parent entry's action view.
            TextView arrow = menu.findItem(group[0]).getActionView().findViewById(R.id.menuArrow);
            assertFalse(menu.findItem(group[1]).isVisible());

            arrow.performClick();
            assertTrue(menu.findItem(group[1]).isVisible());
            assertTrue(menu.findItem(group[2]).isVisible());
            // Index 2 of getCompoundDrawables is the right-hand drawable: left, top, right,
            // bottom. While the entries are open it is a RotateDrawable.
            assertTrue(arrow.getCompoundDrawables()[2] instanceof RotateDrawable);

            // A second click hides both sub-entries again.
            arrow.performClick();
            assertFalse(menu.findItem(group[1]).isVisible());
            assertFalse(menu.findItem(group[2]).isVisible());
        }
    }

    @Test
    public void pullToRefreshReloadsOnlineAndWarnsOffline() throws Exception {
        MainActivity activity = launchHome();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // The listener is read from the private field mListener by reflection, so no swipe gesture
        // needs to be simulated.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");

        listener.onRefresh();
        // The wait is on exactly one reload, so a second reload would keep the condition false.
        Site.await(() -> shadowOf(webView(activity)).getReloadInvocations() == 1);

        Site.offline();
        listener.onRefresh();
        awaitDialog("Netzwerkfehler");
    }

    @Test
    public void pullToRefreshOfflineOnSavedArticleOnlyStops() throws Exception {
        Site.offline();
        String saved = "file://" + Environment.getExternalStorageDirectory() + "/GWR/7.mht";
        MainActivity activity = Site.launch(new Intent().putExtra("pack_url", saved));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");

        // Refreshing is turned on first, so the wait for false shows the handler turned it off.
        swipe.setRefreshing(true);
        listener.onRefresh();
        Site.await(() -> !swipe.isRefreshing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The URL is unchanged: nothing was reloaded and no dialog was shown.
        assertEquals(saved, webView(activity).getUrl());
    }

    @Test
    public void scrollingHidesAndShowsFabAndMenuButton() throws Exception {
        MainActivity activity = launchHome();
        WebView webView = webView(activity);
        View fab = activity.findViewById(R.id.fabSpeedDial);
        View menuButton = activity.findViewById(R.id.navigationButton);
        webView.loadUrl(ARTICLE);
        // The fab is made visible by hand because no page callbacks run in this test.
        fab.setVisibility(View.VISIBLE);

        // scrollTo fires onScrollChanged at once, so each assertion can follow without waiting.
        // Scrolling down from 0 to 30 hides the fab but keeps the menu button.
        webView.scrollTo(0, 30);
        assertEquals(View.INVISIBLE, fab.getVisibility());
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        // Down further to 200, the menu button hides too.
        webView.scrollTo(0, 200);
        assertEquals(View.INVISIBLE, menuButton.getVisibility());

        // Scrolling back up to 10 shows both again.
        webView.scrollTo(0, 10);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(View.VISIBLE, menuButton.getVisibility());

        // On HOME, scrolling down and back to 0 leaves the fab hidden, since home is not an
        // article.
        webView.loadUrl(HOME);
        webView.scrollTo(0, 100);
        webView.scrollTo(0, 0);
        assertEquals(View.INVISIBLE, fab.getVisibility());
    }

    @Test
    public void fabSharesThePage() throws Exception {
        MainActivity activity = launchHome();
        webView(activity).loadUrl(ARTICLE);

        // Share builds a chooser titled for articles. The chooser wraps ACTION_SEND, with the page
        // URL as text and the page title as subject.
        tapFabItem(activity, "Teilen");
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Artikel teilen mit ...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ARTICLE, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(webView(activity).getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void fabOpensNotificationSettings() throws Exception {
        // The Benachrichtigungen item opens the notification settings screen.
        tapFabItem(launchHome(), "Benachrichtigungen");

        assertEquals(MyPreferenceActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fabPackAndGoAsksForStorageThenSavesTheArticle() throws Exception {
        MainActivity activity = launchHome();
        webView(activity).loadUrl(ARTICLE);

        tapFabItem(activity, "Pack and Go");
        // Without storage permission, Pack and Go first explains why it needs it. The positive
        // button then requests WRITE_EXTERNAL_STORAGE.
        awaitDialog("Speicherberechtigung");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        // The result is passed back with request code 1 and the same permissions array. A denial
        // shows a toast.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Die App kann nicht"));

        // The permission is granted in the shadow as well, so any later check by the activity
        // agrees with the result passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Der Artikel wurde gespeichert!", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = activity.getSharedPreferences(MainActivity.MY_PREFS_NAME, 0);
        // The stored title is the page title cut at its first en dash and trimmed, so a title "A –
        // B" is stored as "A".
        String title = webView(activity).getTitle().split("–")[0].trim();
        // The article is stored in both directions: the slug freiheit maps to the title, and the
        // title maps to freiheit.
        assertEquals(title, prefs.getString("freiheit", null));
        assertEquals("freiheit", prefs.getString(title, null));
        File folder = new File(Environment.getExternalStorageDirectory(), "GWR");
        assertTrue(folder.isDirectory());

        // Robolectric's WebView writes no archive: the file stands in for it, and the dialog shows the path is the same
        assertTrue(new File(folder, "freiheit.mht").createNewFile());
        // With freiheit.mht present, a second Pack and Go asks before saving. Confirming reports a
        // re-save instead of a first save.
        tapFabItem(activity, "Pack and Go");
        awaitDialog("Artikel speichern");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Der Artikel wurde neu gespeichert!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackThenAsksToLeave() throws Exception {
        MainActivity activity = launchHome();
        WebView webView = webView(activity);
        // With history, back calls goBack once and shows no dialog.
        shadowOf(webView).setCanGoBack(true);

        // DOWN then UP are dispatched, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(webView).setCanGoBack(false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Without history, back asks whether to leave. The negative button keeps the activity
        // open.
        awaitDialog("App Verlassen");
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // onBackPressed reaches the same leave dialog. The positive button finishes the activity.
        activity.onBackPressed();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewStateIsSavedAndRestored() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Site.launcherIntent()).setup();
        Site.await(() -> HOME.equals(webView(controller.get()).getUrl()));
        // ARTICLE is pushed onto the shadow's history, so it becomes the current entry before the
        // state is saved.
        shadowOf(webView(controller.get())).pushEntryToHistory(ARTICLE);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);

        // A new activity created from the saved Bundle lands on ARTICLE instead of HOME.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, Site.launcherIntent()).setup(state).get();
        Site.await(() -> ARTICLE.equals(webView(restored).getUrl()));
    }
}
