/*
 * Hosts the app's browsing screen: a WebView inside a pull-to-refresh layout, a navigation drawer
 * whose entries load fixed site pages, a floating speed-dial menu for sharing, settings and
 * saving, and a start and loading overlay. Page loads from the drawer, from intercepted links,
 * from the launch intent and from retries first pass through InternetCheck, whose callback either
 * loads the page or calls buttonNetwork to offer a retry or the offline reader activity. The inner
 * HelloWebViewClient calls started and finished around each page load, and MyWebChromeClient
 * reports progress back through onUpdateProgress. Saving writes the current page as a web archive
 * into a GWR folder on external storage and records article number and title both ways in the
 * preferences file named by MY_PREFS_NAME. The launch intent extras push_url and pack_url decide
 * what onCreate shows first, and buttonNetwork and checkRefresh read and clear them later.
 */
package net.zensalio.app;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.internal.NavigationMenu;
import com.google.android.material.navigation.NavigationView;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.io.File;

/**
 * Implements MyWebChromeClient.ProgressListener so the chrome client created in onCreate can push
 * each page's load progress into onUpdateProgress.
 */
public class MainActivity extends Activity implements MyWebChromeClient.ProgressListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView imageLogo ;
    private ImageView imageBackground;
    private TextView packandgoMessage;
    /**
     * Kept as a plain View rather than a ProgressBar, because it is only animated and shown or
     * hidden, never given a progress value.
     */
    private View progressCircle;
    /**
     * Shown or hidden by the scroll callback from the absolute scroll position, and forced visible
     * again by startUp and finished.
     */
    private View menuButton;
    private ProgressBar progressCircleDefault;
    private ProgressBar progressBarHorizontal;
    private DrawerLayout mDrawerLayout;
    /**
     * Holds the same view object that onCreate also reaches as nestedWebView, since both are
     * looked up by the id activity_main_webview; a change made through either name affects the one
     * WebView.
     */
    private WebView       mWebView;

    /**
     * Name of the private SharedPreferences file used for saved articles; every save writes two
     * entries, article number to title and title to article number.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";

    // Here we save the webview state
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back and forward history in the bundle; onCreate restores it from
        // savedInstanceState, and onRestoreInstanceState restores it again once a connection is
        // confirmed.
        mWebView.saveState(outState);
    }

    // When the webview must restore his state we load everything in here
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // The super call and the history restore both wait for the asynchronous connectivity
        // result; when the check reports no connection, nothing in this method runs.
        new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
            if(internet) {
                MainActivity.super.onRestoreInstanceState(savedInstanceState);
                // Looks the view up again by id, which returns the same WebView instance that
                // onCreate stored.
                mWebView = findViewById(R.id.activity_main_webview);
                mWebView.restoreState(savedInstanceState);

            }
        }});
    }

    //Here we will initialize our screen and all the necessary variables
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_main);

        mWebView                   = findViewById(R.id.activity_main_webview);
        swipeRefreshLayout         = findViewById(R.id.swipeRefreshLayout);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        // HelloWebViewClient intercepts link clicks and calls started and finished around each
        // page load, which drive the whole loading overlay.
        mWebView.setWebViewClient(new HelloWebViewClient());
        // Passing this as the listener is what routes progress values into onUpdateProgress.
        mWebView.setWebChromeClient(new MyWebChromeClient(this));

        imageBackground            = findViewById(R.id.imageBackground);
        imageLogo                  = findViewById(R.id.imageLogo);
        packandgoMessage           = findViewById(R.id.packandgoMessage);
        progressBarHorizontal      = findViewById(R.id.progressBarHorizontal);
        progressCircle             = findViewById(R.id.progressCircle);
        progressCircleDefault      = findViewById(R.id.progressCircleDefault);
        mDrawerLayout              = findViewById(R.id.drawer_layout);
        menuButton                 = findViewById(R.id.navigationButton);

        // Applies only to pages that declare no character encoding of their own.
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        NavigationView navigationView = findViewById(R.id.nav_view);
        final Menu menu = navigationView.getMenu();

        // Home starts as the checked entry; each web case in the drawer listener clears this mark
        // after loading another page.
        menu.findItem(R.id.nav_home).setChecked(true);

        // Make main menu entries bold
        MenuItem tools= menu.findItem(R.id.nav_home);
        // The title is turned into a plain String first, so any styling it already had is dropped
        // and replaced by one bold span from index 0 to its length; the same three steps repeat
        // for each of the eleven top-level entries, and a new top-level entry needs its own copy
        // of them.
        SpannableString s = new SpannableString(tools.getTitle().toString());
        s.setSpan(new StyleSpan(Typeface.BOLD),0,s.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tools.setTitle(s);

        MenuItem tools2= menu.findItem(R.id.nav_ausgaben);
        SpannableString s2 = new SpannableString(tools2.getTitle().toString());
        s2.setSpan(new StyleSpan(Typeface.BOLD),0,s2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
     tools2.setTitle(s2);

        MenuItem tools3= menu.findItem(R.id.nav_buecher);
        SpannableString s3 = new SpannableString(tools3.getTitle().toString());
        s3.setSpan(new StyleSpan(Typeface.BOLD),0,s3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tools3.setTitle(s3);

        MenuItem tools4= menu.findItem(R.id.nav_abo);
        SpannableString s4 = new SpannableString(tools4.getTitle().toString());
        s4.setSpan(new StyleSpan(Typeface.BOLD),0,s4.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tools4.setTitle(s4);

        MenuItem tools5= menu.findItem(R.id.nav_ueber_uns);
        SpannableString s5 = new SpannableString(tools5.getTitle().toString());
        s5.setSpan(new StyleSpan(Typeface.BOLD),0,s5.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tools5.setTitle(s5);

        MenuItem tools6= menu.findItem(R.id.nav_kontakte);
        SpannableString s6 = new SpannableString(tools6.getTitle().toString());
        s6.setSpan(new StyleSpan(Typeface.BOLD),0,s6.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tools6.setTitle(s6);

        MenuItem tools7= menu.findItem(R.id.nav_notification);
        SpannableString s7 = new SpannableString(tools7.getTitle().toString());
        s7.setSpan(new StyleSpan(Typeface.BOLD),0,s7.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tools7.setTitle(s7);

        MenuItem tools8= menu.findItem(R.id.nav_pack_and_go);
        SpannableString s8 = new SpannableString(tools8.getTitle().toString());
        s8.setSpan(new StyleSpan(Typeface.BOLD),0,s8.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tools8.setTitle(s8);

        MenuItem tools9= menu.findItem(R.id.rateApp);
        SpannableString s9 = new SpannableString(tools9.getTitle().toString());
        s9.setSpan(new StyleSpan(Typeface.BOLD),0,s9.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tools9.setTitle(s9);

        MenuItem tools10= menu.findItem(R.id.nav_contact);
        SpannableString s10 = new SpannableString(tools10.getTitle().toString());
        s10.setSpan(new StyleSpan(Typeface.BOLD),0,s10.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tools10.setTitle(s10);

        MenuItem tools11= menu.findItem(R.id.nav_impressum);
        SpannableString s11 = new SpannableString(tools11.getTitle().toString());
        s11.setSpan(new StyleSpan(Typeface.BOLD),0,s11.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tools11.setTitle(s11);

        // Open hidden menu entries
        final TextView abo = menu.findItem(R.id.nav_abo).getActionView().findViewById(R.id.menuArrow);
        // The arrow beside the subscriptions entry expands or collapses its seven child entries;
        // the listener is set on the arrow TextView inside the item's action view, so tapping the
        // entry's title still goes to the navigation listener below.
        abo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The visibility of the first child stands in for the open or closed state of the
                // whole group, so all seven children must always be hidden or shown together, or
                // the next tap reads the wrong state.
                if(menu.findItem(R.id.nav_foerderabo).isVisible()){
                    // A fresh drawable is loaded on each tap and set as the arrow's right-hand
                    // compound drawable before animating, so the new rotation direction replaces
                    // the previous one.
                    Drawable icon = getResources().getDrawable(R.drawable.rotate_left_abo);
                    abo.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,null);
                    // Animates the drawable's level from 0 to 10000, the full level range of an
                    // Android Drawable, over 400 ms; a rotating drawable turns through its
                    // configured angle as the level rises.
                    ObjectAnimator animator = ObjectAnimator.ofInt(icon, "level", 0, 10000);
                    animator.setDuration(400);
                    animator.start();

                    menu.findItem(R.id.nav_foerderabo).setVisible(false);
                    menu.findItem(R.id.nav_probeexemplar).setVisible(false);
                    menu.findItem(R.id.nav_schnupperabo).setVisible(false);
                    menu.findItem(R.id.nav_geschenkabo).setVisible(false);
                    menu.findItem(R.id.nav_wiederverkauf).setVisible(false);
                    menu.findItem(R.id.nav_anzeigen).setVisible(false);
                    menu.findItem(R.id.nav_freiabos).setVisible(false);
                }else {
                    // Same animation as the collapse branch, with the opposite-direction drawable,
                    // followed by showing all seven children.
                    Drawable icon = getResources().getDrawable(R.drawable.rotate_right_abo);
                    abo.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,null);
                    ObjectAnimator animator = ObjectAnimator.ofInt(icon, "level", 0, 10000);
                    animator.setDuration(400);
                    animator.start();
                    menu.findItem(R.id.nav_foerderabo).setVisible(true);
                    menu.findItem(R.id.nav_probeexemplar).setVisible(true);
                    menu.findItem(R.id.nav_schnupperabo).setVisible(true);
                    menu.findItem(R.id.nav_geschenkabo).setVisible(true);
                    menu.findItem(R.id.nav_wiederverkauf).setVisible(true);
                    menu.findItem(R.id.nav_anzeigen).setVisible(true);
                    menu.findItem(R.id.nav_freiabos).setVisible(true);
                }
            }
        });

        // Same toggle pattern for the about-us group, with three children and nav_grundlagen as
        // the entry whose visibility stands for the group's state.
        final TextView ueber_uns = menu.findItem(R.id.nav_ueber_uns).getActionView().findViewById(R.id.menuArrow);
        ueber_uns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(menu.findItem(R.id.nav_grundlagen).isVisible()){
                    Drawable icon = getResources().getDrawable(R.drawable.rotate_left_ueber_uns);
                    ueber_uns.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,null);
                    ObjectAnimator animator = ObjectAnimator.ofInt(icon, "level", 0, 10000);
                    animator.setDuration(400);
                    animator.start();

                    menu.findItem(R.id.nav_grundlagen).setVisible(false);
                    menu.findItem(R.id.nav_medienschau).setVisible(false);
                    menu.findItem(R.id.nav_hoeren).setVisible(false);
                }else {
                    Drawable icon = getResources().getDrawable(R.drawable.rotate_right_ueber_uns);
                    ueber_uns.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,null);
                    ObjectAnimator animator = ObjectAnimator.ofInt(icon, "level", 0, 10000);
                    animator.setDuration(400);
                    animator.start();
                    menu.findItem(R.id.nav_grundlagen).setVisible(true);
                    menu.findItem(R.id.nav_medienschau).setVisible(true);
                    menu.findItem(R.id.nav_hoeren).setVisible(true);
                }
            }
        });

        // Same toggle pattern for the contacts group, with two children and nav_adressliste as the
        // state entry.
        final TextView kontakte = menu.findItem(R.id.nav_kontakte).getActionView().findViewById(R.id.menuArrow);
        kontakte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(menu.findItem(R.id.nav_adressliste).isVisible()){
                    Drawable icon = getResources().getDrawable(R.drawable.rotate_left_kontakte);
                    kontakte.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,null);
                    ObjectAnimator animator = ObjectAnimator.ofInt(icon, "level", 0, 10000);
                    animator.setDuration(400);
                    animator.start();

                    menu.findItem(R.id.nav_adressliste).setVisible(false);
                    menu.findItem(R.id.nav_links).setVisible(false);
                }else {
                    Drawable icon = getResources().getDrawable(R.drawable.rotate_right_kontakte);
                    kontakte.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,null);
                    ObjectAnimator animator = ObjectAnimator.ofInt(icon, "level", 0, 10000);
                    animator.setDuration(400);
                    animator.start();
                    menu.findItem(R.id.nav_adressliste).setVisible(true);
                    menu.findItem(R.id.nav_links).setVisible(true);
                }
            }
        });

        // Sidebar actions
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // Set item in checked state
                        menuItem.setChecked(true);

                        // Closing drawer on item click
                        mDrawerLayout.closeDrawers();

                        // Check to see which item was being clicked and perform appropriate action
                        switch (menuItem.getItemId()) {


                            // Each web case follows one pattern: start an InternetCheck and, in
                            // its callback, load a fixed site address when online or call
                            // buttonNetwork when offline; the load sits inside the callback so it
                            // only happens after the check answers.
                            case R.id.nav_home:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        // Unlike the other web cases, home leaves its own checked
                                        // mark in place.
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/");
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_ueber_uns:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/#");
                                        // Clears the home mark that onCreate set, so that it does
                                        // not stay checked next to the entry the user just picked.
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_ausgaben:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/category/ausgaben/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_buecher:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/buchverlag/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_abo:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/#/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_foerderabo:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/service/abo/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_probeexemplar:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/service/probeexemplar/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_schnupperabo:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/service/schnupperabo/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_geschenkabo:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/service/geschenkabo/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_wiederverkauf:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/service/wiederverkauf/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_anzeigen:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/service/anzeigen/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_grundlagen:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/ueber-uns/grundlagen/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_medienschau:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/tag/medienschau/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_hoeren:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/ueber-uns/hoeren-sehen/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_kontakte:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/#");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_links:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/links/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_adressliste:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/kontakte/");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_notification:
                                // Opening the settings screen needs no connection, so this case
                                // skips InternetCheck.
                                Intent intent = new Intent(MainActivity.this, MyPreferenceActivity.class);
                                startActivity(intent);
                                break;

                            case R.id.nav_pack_and_go:
                                // The offline reader is opened directly, also without a
                                // connectivity check, since it shows saved articles.
                                Intent intent2 = new Intent(MainActivity.this, MyPackAndGoActivity.class);
                                startActivity(intent2);
                                break;

                            case R.id.rateApp:
                                // Returns early instead of breaking; the result is the same true
                                // that the end of the method returns.
                                AppRater.rateNow(MainActivity.this);
                                return true;

                            case R.id.nav_contact:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/kontakt/");
                                        // Removes the url_contact extra from the launch intent
                                        // after the contact page is loaded.
                                        getIntent().removeExtra("url_contact");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;

                            case R.id.nav_impressum:
                                new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                                    if(internet) {
                                        mWebView.loadUrl("https://www.zensalio.net/gwr/impressum/");
                                        // Removes the url_impressum extra from the launch intent
                                        // after the imprint page is loaded, in the same way as the
                                        // contact case.
                                        getIntent().removeExtra("url_impressum");
                                        menu.findItem(R.id.nav_home).setChecked(false);
                                    }
                                    else {
                                        buttonNetwork();
                                    }
                                }});
                                break;
                        }

                        // Returning true tells NavigationView to show the tapped item as selected,
                        // for every case including ones that only open another activity.
                        return true;
                    }
                });

        final FabSpeedDial fabSpeedDial = findViewById(R.id.fabSpeedDial);

        // The speed-dial button offers sharing, the settings screen and saving the current page;
        // its visibility is managed by the scroll callback, started and finished.
        fabSpeedDial.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // Returns true without altering the speed-dial menu.
                return true;
            }
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.action_share:
                        // The shared text is the current page address and the subject is the page
                        // title, both read at the moment of tapping.
                        String shareUrl = mWebView.getUrl();
                        String shareTitle = mWebView.getTitle();
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
                        i.putExtra(android.content.Intent.EXTRA_TEXT, shareUrl);
                        startActivity(Intent.createChooser(i, "Artikel teilen mit ..."));
                        return true;
                    case R.id.action_notification:
                        Intent intent = new Intent(MainActivity.this, MyPreferenceActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.pack_and_go:
                        // writeToSDFile checks the storage permission itself, so this call may
                        // only show a permission dialog instead of saving.
                        writeToSDFile();
                        return true;
                    default:
                        break;
                }

                // Unknown items fall through the default branch and are still reported as handled.
                return true;
            }
            @Override
            public void onMenuClosed() {
            }
        });

        // Looks up the same WebView again, typed as NestedWebView so its scroll callback can be
        // set.
        final NestedWebView nestedWebView = findViewById(R.id.activity_main_webview);
        nestedWebView.setOnScrollChangedCallback(new NestedScrollWebviewInterface.OnScrollChangedCallback() {
            @Override
            public void onScroll(NestedWebView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // scroll down
                if (scrollY > oldScrollY + 14 && scrollY > 0) {

                    // Animating only when the button is still visible keeps a run of downward
                    // scroll events from replaying the hide animation; for example, oldScrollY 100
                    // and scrollY 120 passes the test since 120 is more than 100 plus 14, while
                    // 110 changes nothing.
                    if (fabSpeedDial.getVisibility() == View.VISIBLE) {
                        fabSpeedDial.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.menu_option_expand_out));
                    }

                    fabSpeedDial.setVisibility(View.INVISIBLE);

                }

                // scroll up
                if (scrollY + 14 < oldScrollY) {

                    // Read on each upward scroll, so the exclusion list is checked against the
                    // page currently shown.
                    String currentUrl = nestedWebView.getUrl();

                    // the fab will not be shown on these pages
                    if(!currentUrl.endsWith("/gwr/") && !currentUrl.contains("ausgaben") && !currentUrl.contains("buchverlag") && !currentUrl.contains("kontakt") && !currentUrl.contains("impressum") && !currentUrl.contains(".mht")) {

                        // Example: oldScrollY 100 and scrollY 80 gives 94, which is less than 100,
                        // so the button reappears unless the address matches an excluded page;
                        // this list must match the one in finished, or the button appears on
                        // scroll where finished hides it.
                        if (fabSpeedDial.getVisibility() == View.INVISIBLE) {
                            fabSpeedDial.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.menu_option_expand_in));
                        }

                            fabSpeedDial.setVisibility(View.VISIBLE);

                    }
                }

                // Hide navigation menu button on scroll down
                if (scrollY > 50) {

                    // Depends on the absolute scroll position, not on direction: any position
                    // above 50 hides the drawer button and 50 or below shows it.
                    menuButton.setVisibility(View.INVISIBLE);

                } else  menuButton.setVisibility(View.VISIBLE);

            }
        });

        //We check if the app was opened from LAUNCHER not from PushNotification
        //If is not, we finish the app to prevent instances bugs
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            // Returning here skips the refresh listener and the initial page load set up below, so
            // this extra instance loads nothing.
            finish();
            return;
        }

        //This setOnRefreshListener listen when the user do a refresh from the top
        //Here we check for 2 special cases
        // (1) We are in pack and go mode so don't do the refresh
        // (2) Display errors if we have no connection
        swipeRefreshLayout.setOnRefreshListener(() -> new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
            // The address is read before branching, so the offline branch can tell a saved archive
            // page from a normal site page.
            String currentUrl = nestedWebView.getUrl();
            if (internet) {
                // Online, the current page reloads; started stops the refresh spinner when the
                // reload begins.
                nestedWebView.reload();
            } else {
                // Offline on a page whose address ends in .mht, a saved archive is shown, so only
                // the spinner is stopped and no network dialog appears.
                if (!currentUrl.endsWith(".mht")) {
                    buttonNetwork();
                } else swipeRefreshLayout.setRefreshing(false);

            }
        }}));

        //Here is where we do all the moves for the different cases to get an external url
        new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
            // Chooses the first page: a saved bundle restores the previous history; a push_url
            // extra shows the start screen and loads that address; no extras show the start screen
            // and load the site's base address; a pack_url extra alone loads nothing here, leaving
            // it to the block below.
            if(internet) {
                if (savedInstanceState != null) {
                    nestedWebView.restoreState(savedInstanceState);
                } else {
                    if (getIntent().hasExtra("push_url") || getIntent().hasExtra("pack_url")) {

                        if (getIntent().hasExtra("push_url")) {
                            startUp();

                            final String url = getIntent().getStringExtra("push_url");

                            // Only addresses under the site's base path are loaded; any other
                            // push_url falls back to the base address, and that extra stays on the
                            // intent, so checkRefresh applies the same test again later.
                            if(url.startsWith("https://www.zensalio.net/gwr/")) {
                                nestedWebView.loadUrl(url);
                                // Removing the extra after loading makes checkRefresh reload the
                                // current page instead of the pushed address.
                                getIntent().removeExtra("push_url");
                            } else nestedWebView.loadUrl("https://www.zensalio.net/gwr/");

                        }

                    } else {
                        startUp();
                        nestedWebView.loadUrl("https://www.zensalio.net/gwr/");
                    }

                }
            }
            else {
                // If a pack_url extra is present, buttonNetwork shows no dialog; it removes the
                // extra and stops the spinner.
                buttonNetwork();
            }
        }});

        //Load a saved pack and go article and show the message at the bottom of the load screen
        if (getIntent().hasExtra("pack_url")) {
            String url = getIntent().getStringExtra("pack_url");

            if (url.startsWith("file")) {
                nestedWebView.loadUrl(url);
                packandgoMessage.setVisibility(View.VISIBLE);
                packandgoMessage.setText(R.string.pack_and_go_message);
                packandgoMessage.setTextColor(Color.parseColor("#FFFFFF"));
                packandgoMessage.setGravity(Gravity.CENTER);
                packandgoMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

               // The Handler is created on the main thread, so the runnable runs there; it reposts
               // itself every 4500 ms until the activity is destroyed.
               final Handler handler = new Handler();
               handler.postDelayed(new Runnable(){
                    public void run(){
                        if (!isDestroyed()) handler.postDelayed(this, 4500);
                        // The first run, 4.5 s after the load, slides the message 300 pixels down;
                        // later runs ask for the same translation, so the message does not move
                        // further.
                        packandgoMessage.animate().translationY(300);
                    }
                }, 4500); //Every 4500 ms (4.5 seconds)
            }
        }

    }

    /**
     * Has the public void method taking a View that Android requires for a layout onClick handler;
     * it opens the drawer from the start edge.
     */
    public void AppNavStart(View view) {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onUpdateProgress(int progressValue) {

        // Receives values from MyWebChromeClient; at 100 the bar is hidden, and started makes it
        // visible again when the next page begins.
        progressBarHorizontal.setProgress(progressValue);
        if (progressValue == 100) {
            progressBarHorizontal.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    //Load all the things we must load on the first app startup
    public void startUp(){
            // Shows the full-screen start background and the rotating logo, and hides both
            // progress indicators so only the start screen is visible; finished hides the
            // background and logo again when a page completes.
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.start_screen_logo);
            imageBackground.setVisibility(View.VISIBLE);
            imageLogo.setVisibility(View.VISIBLE);
            imageLogo.startAnimation(rotation);

            progressCircle.setVisibility(View.INVISIBLE);
            progressCircleDefault.setVisibility(View.INVISIBLE);

            menuButton.setVisibility(View.VISIBLE);
    }

    //When the start of a new page load begins we prepare all the GUI effects
    public void started(){
        // Called from onPageStarted for every page, including reloads and back navigation; it
        // shows the expanding circle, the fading spinner and the horizontal bar.
        Animation expand = AnimationUtils.loadAnimation(this, R.anim.expandcirclein);
        progressCircle.startAnimation(expand);
        progressCircle.setVisibility(View.VISIBLE);

        Animation fadeIn2 = AnimationUtils.loadAnimation(this, R.anim.fadein);
        progressCircleDefault.startAnimation(fadeIn2);
        progressCircleDefault.setVisibility(View.VISIBLE);
        progressBarHorizontal.setVisibility(ProgressBar.VISIBLE);

        final FabSpeedDial fabSpeedDial = findViewById(R.id.fabSpeedDial);
        // The speed-dial button is hidden at each page start; finished shows it again only on
        // pages outside the exclusion list.
        fabSpeedDial.setVisibility(View.INVISIBLE);

        // Looks the WebView up again by id and makes sure it is visible, which returns the same
        // instance stored in onCreate.
        mWebView = findViewById(R.id.activity_main_webview);
        mWebView.setVisibility(View.VISIBLE);

        // Stops any pull-to-refresh spinner, because a reload has now actually begun.
        swipeRefreshLayout.setRefreshing(false);
    }

    //When the full page load end we do all the GUI stuff we must do
    public void finished(){

            // Called from onPageFinished; hiding the background and logo here ends the start
            // screen shown by startUp.
            imageBackground.setVisibility(View.INVISIBLE);

            imageLogo.setVisibility(View.INVISIBLE);

            String currentUrl = mWebView.getUrl();

            // Same exclusion list as the scroll callback: an address ending in /gwr/ or containing
            // ausgaben, buchverlag, kontakt, impressum or .mht gets no button; for example, a
            // /kontakte/ page contains kontakt, so it is excluded too.
            if(!currentUrl.endsWith("/gwr/") && !currentUrl.contains("ausgaben") && !currentUrl.contains("buchverlag") && !currentUrl.contains("kontakt") && !currentUrl.contains("impressum") && ! currentUrl.contains(".mht")) {

                final FabSpeedDial fabSpeedDial = findViewById(R.id.fabSpeedDial);
                fabSpeedDial.setVisibility(View.VISIBLE);
        }

            Animation minimize = AnimationUtils.loadAnimation(this, R.anim.expandcircleout);
            progressCircle.startAnimation(minimize);
            progressCircle.setVisibility(View.INVISIBLE);

            Animation fadeOut2 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            progressCircleDefault.startAnimation(fadeOut2);
            progressCircleDefault.setVisibility(View.INVISIBLE);
            // GONE here and INVISIBLE in onUpdateProgress both hide the bar; started sets it back
            // to VISIBLE.
            progressBarHorizontal.setVisibility(View.GONE);

            menuButton.setVisibility(View.VISIBLE);
    }

    //Here we starting the dialog for asking for permission to write pack and go
    public void askforwritepermission() {
        // Request code 1 is the value that onRequestPermissionsResult matches to resume saving.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    //If is no network we will show the pack and go activty
    public void NoNetworkPackAndGo() {
        // Reached from the positive button of the network error dialog in buttonNetwork.
        Intent intent2 = new Intent(MainActivity.this, MyPackAndGoActivity.class);
        startActivity(intent2);
    }

    //Here we give the ok if we get permisson from the user to write pack and go
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1, from askforwritepermission, is handled; any other code returns
        // without action.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calls writeToSDFile again, which now passes its permission check and saves
                    // the page the user asked for.
                    writeToSDFile();
                } else {
                    Toast.makeText(this, "Die App kann nicht auf deine SD-Karte zugreifen. Bitte erlaube das.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    //We write the MHT file and saved some info in the shared settings
    private void writeToSDFile() {
        // Without permission, an explanatory dialog is shown whose OK button requests the
        // permission; the method returns without saving, and saving only happens when
        // onRequestPermissionsResult calls it again after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setTitle("Speicherberechtigung")
                    .setMessage("Diese App benötigt Zugriff auf Deine SD-Karte, um die von Dir ausgewählten Pack and Go-Artikel abspeichern zu können. Wir werden dieses Recht für keine anderen Zwecke nutzen.");
            builder.setPositiveButton("OK", (dialog, which) -> askforwritepermission());

            builder.create().show();
            return;
        } else {

            // Creates the GWR folder when it does not exist yet; if creation fails, a message is
            // only printed and the method goes on to the save.
            if (!new File(Environment.getExternalStorageDirectory() + "/GWR").isDirectory()) {

                String pathToFiles = Environment.getExternalStorageDirectory().toString();
                File dir = new File(pathToFiles, "/GWR");

                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        System.out.println("Ordner konnte nicht erstellt werden.");
                    }
                }
            }

            String urlForArticleNumber = mWebView.getUrl();
            // Expects the address to end with a slash: the last character is cut, then everything
            // after the last remaining slash is the article number; for example,
            // /a/b/article-name/ becomes /a/b/article-name and then article-name.
            String urlForArticleNumber2 = urlForArticleNumber.substring(0, urlForArticleNumber.length()-1);
            String articleNumber = urlForArticleNumber2.substring(urlForArticleNumber2.lastIndexOf("/") + 1);

            // The title is split on the en dash and the first part is trimmed; for example,
            // Headline – Site gives Headline.
            String[] title = mWebView.getTitle().split("–");
            String articleTitle = title[0].trim();

            String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The archive path is the external storage root, the GWR folder and the article number
            // with an .mht extension, so saving the same article again yields the same path.
            String urlForArticle = sdCard + File.separator + "GWR" + File.separator + articleNumber + ".mht";

            File file = new File(urlForArticle);

            // An existing file means this article was saved before, so the user chooses between
            // saving it again through repackArticle and cancelling.
            if (file.exists()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Artikel speichern");
                builder.setMessage("Dieser Artikel wurde bereits eingepackt. Möchtest Du ihn trotzdem noch einmal herunterladen?")
                        .setCancelable(false)
                        .setPositiveButton("Neu Einpacken", (dialog, which) -> repackArticle())
                        .setNegativeButton("Abbrechen", (dialog, id) -> dialog.cancel());

                builder.create().show();

            } else {
                // Writes the page as a web archive to the computed path; the toast appears right
                // away, without waiting for the write to end.
                mWebView.saveWebArchive(urlForArticle);
                Toast.makeText(getBaseContext(), "Der Artikel wurde gespeichert!", Toast.LENGTH_SHORT).show();
            }

            // Runs in both branches, including right after the re-save dialog is shown and before
            // the user answers, so the two entries are written even if the user then cancels.
            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();

            // Two entries allow lookups in either direction; if two articles share a title, the
            // later save overwrites the title-to-number entry, and apply writes to disk in the
            // background.
            editor.putString(articleNumber, articleTitle);
            editor.putString(articleTitle, articleNumber);
            editor.apply();
        }

    }

    //In the case we click on repack an saved article
    private void repackArticle() {
        // Computes the same article number, title and path as writeToSDFile, but also accepts an
        // address without a trailing slash.
        String url = mWebView.getUrl();
        // Drop the trailing slash so the last path segment is the article number
        String trimmedUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        // Takes the text after the last slash; for example, /a/b/name/ is trimmed to /a/b/name and
        // yields name, and /a/b/name also yields name.
        String url2 = trimmedUrl.substring(trimmedUrl.lastIndexOf("/") +1);
        // The last segment contains no slash, so the split returns one element, the segment
        // itself, and url3[0] is the article number.
        String[] url3 = url2.split("/");

        String articleNumber = url3[0];
        String title2 = mWebView.getTitle();
        String[] title = title2.split("–");
        String articleTitle = title[0].trim();

        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String urlForArticle = sdCard + File.separator + "GWR" + File.separator + articleNumber + ".mht";

        // Writes to the same path as the first save, so the new archive takes the place of the old
        // file.
        mWebView.saveWebArchive(urlForArticle);

        // Records the same two preference entries as writeToSDFile, number to title and title to
        // number.
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString(articleNumber, articleTitle);
        editor.putString(articleTitle, articleNumber);
        editor.apply();

        Toast.makeText(getBaseContext(), "Der Artikel wurde neu gespeichert!", Toast.LENGTH_SHORT).show();
    }

    //If we have a network error we let him open the pack and go mode or repeat the loading
    public void buttonNetwork() {
        // A pack_url extra means the screen was opened to show a saved article, so no dialog is
        // shown; the extra is removed and the spinner stopped, so a later network failure does
        // show the dialog.
        if (!getIntent().hasExtra("pack_url")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setTitle("Netzwerkfehler")
                    .setMessage("Es besteht keine Verbindung zum Internet. Du kannst im Pack and Go Modus Artikel lesen, die Du zuvor heruntergeladen hast.");

            // Retrying goes through checkRefresh, which tests the connection again and calls this
            // method again if still offline, so the dialog can reappear until a connection exists
            // or the user picks the offline reader.
            builder.setNegativeButton("Wiederholen", (dialog, which) -> {
                dialog.dismiss();
                checkRefresh();
            });

            // The positive button opens the offline reader activity through NoNetworkPackAndGo.
            builder.setPositiveButton("Pack and Go", (dialog, which) -> NoNetworkPackAndGo());

            builder.create().show();
        } else {
            getIntent().removeExtra("pack_url");
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    //Here we page reload and some more cases from the networkbutton click
    public void checkRefresh() {
        // Online without a push_url extra, it reloads the current page when its address is valid
        // and otherwise shows the start screen and loads the base address; with a push_url extra
        // it repeats onCreate's prefix test.
        new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
            if (internet) {
                if (!getIntent().hasExtra("push_url")) {
                    // URLUtil.isValidUrl rejects a null or empty address, so after an offline
                    // launch, when no page has loaded yet, this takes the start-screen branch.
                    if (URLUtil.isValidUrl(mWebView.getUrl())) {
                        mWebView.reload();
                    } else {
                        startUp();
                        mWebView.loadUrl("https://www.zensalio.net/gwr/");
                    }
                } else {

                    final String url = getIntent().getStringExtra("push_url");

                    if(url.startsWith("https://www.zensalio.net/gwr/")) {
                        mWebView.loadUrl(url);
                        // The extra is removed only after a matching address is loaded, so later
                        // retries reload the page instead of the pushed address.
                        getIntent().removeExtra("push_url");
                    } else {
                        startUp();
                        mWebView.loadUrl("https://www.zensalio.net/gwr/");
                    }
                }
            } else {
                buttonNetwork();
            }
        }});
    }

    //Site links stay in the webview, other links are opened by another app
    public class HelloWebViewClient extends WebViewClient {
        /**
         * Always returns true, so the WebView never follows a link on its own; the link is loaded
         * or handed to another app later, inside the connectivity callback.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            new InternetCheck(new InternetCheck.Consumer() { @Override public void accept(boolean internet) {
                if(internet) {
                    // Addresses under the site's base path stay in this WebView; any other address
                    // is sent to another app through an ACTION_VIEW intent.
                    if (url.startsWith("https://www.zensalio.net/gwr/")) {
                        view.loadUrl(url);
                        view.getSettings();
                    } else {
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        catch (Exception e){
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("Aufruf nicht möglich");
                            builder.setMessage("Keine App gefunden für diese URL-Adresse.")
                                    .setPositiveButton("Zurück", (dialog, which) -> dialog.cancel());
                            builder.create().show();
                        }
                    }
                }
                else {
                    buttonNetwork();
                }
            }});

            // From Lollipop on, each intercepted link also switches the WebView to a hardware
            // layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start, including reloads and back navigation, resets the overlay through
            // started.
            started();

        }

        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
            // Every page end hides the start screen and loading indicators through finished, which
            // also decides whether the speed-dial button shows.
            finished();
        }
    }

    //Here we do some appexit logic when you click back on the end what must happen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the WebView's own history; only when there is
        // nothing left does it fall to the default Activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //Here we finalize the app backstack
    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving; the dialog cannot be dismissed from outside,
        // confirming calls finish to end this activity, and declining just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("App Verlassen");
        builder.setMessage("Task Minimieren?")
                .setCancelable(false)
                .setPositiveButton("Ja",  (dialog, which) -> finish())
                .setNegativeButton("Nein", (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }
}
