/*
 * Stand-in for FabSpeedDial of io.github.yavski:fab-speed-dial, which no registry here serves.
 * It holds only what the app calls: a floating button whose tap fills a NavigationMenu from the
 * layout's app:fabMenu, asks the MenuListener's onPrepareMenu and, if that returns true, shows the
 * items as small buttons with their titles beside them; a tap on one hands its item to
 * onMenuItemSelected and closes the dial.
 */
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;

public class FabSpeedDial extends LinearLayout {

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private final int menuRes;
    private final LinearLayout itemsLayout;
    private MenuListener menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only fabMenu is read here; the library's FabSpeedDial also takes attributes such as
        // fabGravity and fabDrawable from the layout, which this stub ignores.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        menuRes = typedArray.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        typedArray.recycle();

        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        addView(itemsLayout);

        // The library shows a round FloatingActionButton; this stub shows an extended button with
        // a fixed icon and the fixed text "Aktionen".
        ExtendedFloatingActionButton fab = new ExtendedFloatingActionButton(context);
        fab.setIconResource(R.drawable.fab_speed_dial_icon);
        fab.setText("Aktionen");
        fab.setOnClickListener(view -> {
            if (itemsLayout.getChildCount() > 0) {
                closeMenu();
            } else {
                openMenu();
            }
        });
        addView(fab);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private void openMenu() {
        NavigationMenu navigationMenu = new NavigationMenu(getContext());
        new MenuInflater(getContext()).inflate(menuRes, navigationMenu);
        if (!menuListener.onPrepareMenu(navigationMenu)) {
            return;
        }
        for (int i = 0; i < navigationMenu.size(); i++) {
            final MenuItem menuItem = navigationMenu.getItem(i);
            FloatingActionButton itemButton = new FloatingActionButton(getContext());
            itemButton.setSize(FloatingActionButton.SIZE_MINI);
            itemButton.setImageDrawable(menuItem.getIcon());
            itemButton.setImageTintList(null);
            itemButton.setContentDescription(menuItem.getTitle());
            TextView label = new TextView(getContext());
            label.setText(menuItem.getTitle());
            label.setBackgroundColor(Color.WHITE);
            label.setPadding(16, 8, 16, 8);
            View.OnClickListener select = view -> {
                menuListener.onMenuItemSelected(menuItem);
                closeMenu();
            };
            itemButton.setOnClickListener(select);
            label.setOnClickListener(select);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            row.addView(label);
            row.addView(itemButton);
            itemsLayout.addView(row);
        }
    }

    private void closeMenu() {
        itemsLayout.removeAllViews();
        menuListener.onMenuClosed();
    }
}
