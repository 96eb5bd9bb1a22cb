/*
 * Wires the navigation drawer of a host activity, whose layout must contain drawer_layout,
 * nav_view and a header with a Version view. initDrawer attaches the toggle, the item listener,
 * the toolbar click handler and the version label. setNavigationItemSelected launches the screen
 * chosen from the drawer with startActivityForResult and then closes the drawer.
 */
package ru.ixbeza.qr;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.module_scanqr.BarCode.BarCodeActivity;
import ru.ixbeza.module_scanqr.BarCode.BarCodesActivity;
import ru.ixbeza.module_scanqr.Scan.CameraActivity;
import ru.ixbeza.qr.Settings.SettingsActivity;

public class Drawer {
    /**
     * Each item uses its own request code, so the host's onActivityResult can tell which screen
     * returned: scan 1, list 3, create 4, settings 7, info 8. An unknown id launches nothing, but
     * the drawer still closes and true still marks the item as handled.
     */
    public static boolean setNavigationItemSelected(Activity _Activity, MenuItem _Item) {
        // Пункты, которые реагируют на нажатие в шторке
        int id = _Item.getItemId();

        if (id == R.id.nav_Scan) {
            Intent intent = new Intent(_Activity, CameraActivity.class);
            _Activity.startActivityForResult(intent, Const.ITEM_MAIN_CAMERA);
        } else if (id == R.id.nav_List) {
            Intent intent = new Intent(_Activity, BarCodesActivity.class);
            _Activity.startActivityForResult(intent, 3);
        } else if (id == R.id.nav_CreateCode) {
            Intent _Intent = new Intent(_Activity, BarCodeActivity.class);
            // Opens the barcode screen in add mode through the scan module's mode extra.
            _Intent.putExtra(ru.ixbeza.module_scanqr.Const.PARAMETER_ACTIVITY_MODE, ru.ixbeza.module_scanqr.Const.MODE_BARCODE_ACTIVITY_ADD);
            _Activity.startActivityForResult(_Intent, 4);
        } else if (id == R.id.nav_Settings) {
            Intent _Intent = new Intent(_Activity, SettingsActivity.class);
            _Activity.startActivityForResult(_Intent, 7);
        } else if (id == R.id.nav_InfoApp) {
            Intent _Intent = new Intent(_Activity, InfoAppActivity.class);
            // MENU mode makes InfoAppActivity label its main button with the Order text and open
            // the site instead of finishing.
            _Intent.putExtra(ru.ixbeza.qr.Const.PARAMETER_ACTIVITY_MODE_INFO_APP, ru.ixbeza.qr.Const.MODE_INFO_APP_ACTIVITY_MENU);
            _Activity.startActivityForResult(_Intent, ru.ixbeza.qr.Const.RETURN_FROM_INFO_APP_ACTIVITY);
        }

        DrawerLayout drawer = _Activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public static void initDrawer(final Activity _Activity, Toolbar _ToolBar, NavigationView.OnNavigationItemSelectedListener _Listener) {
        final DrawerLayout mDrawer = _Activity.findViewById(R.id.drawer_layout);
        NavigationView mNavigation = _Activity.findViewById(R.id.nav_view);

        // The toggle listens to drawer slides to animate the toolbar icon; syncState sets the icon
        // to match whether the drawer is open right now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(_Activity, mDrawer, _ToolBar, R.string.Navigation_Drawer_Open, R.string.Navigation_Drawer_Close);

        mDrawer.addDrawerListener(toggle);
        toggle.syncState();
        mNavigation.setNavigationItemSelectedListener(_Listener);

        // Setting this after the toggle is built replaces the toolbar click handler that the
        // toggle installed, so the icon opens or closes the drawer explicitly.
        _ToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                    mDrawer.closeDrawer(GravityCompat.START);
                } else {
                    mDrawer.openDrawer(GravityCompat.START);
                }
            }
        });

        // The label is the localized Version word, a space and the version name; for example
        // "Version" and "1.0.2" give "Version 1.0.2".
        View mHeaderLayout = mNavigation.getHeaderView(0);
        TextView Version = mHeaderLayout.findViewById(R.id.Version);
        String TextVersion = _Activity.getResources().getString(R.string.Version);
        Version.setText(TextVersion + " " + Lib.getVersionName(_Activity));
    }
}
