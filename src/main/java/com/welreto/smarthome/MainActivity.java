/*
 * Runs the main screen: a navigation drawer that swaps fragments into contentFrame and opens other
 * activities for the device manager, the profile and login. setupDrawer must run once the views
 * and session are ready. It shows the cloud entry only when the session has the "CLOUD" feature,
 * chooses the first page and creates drawerToggle, which onOptionsItemSelected relies on.
 * showDevices and showRooms save the last page in the session so a later setupDrawer can reopen
 * rooms.
 */
package com.welreto.smarthome;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.cloudfiles.CloudFilesFragment;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.devicelist.DeviceListFragmentImpl;
import com.welreto.smarthome.d.DevicesFragment;
import com.welreto.smarthome.notifications.NotificationsFragmentInjected;
import com.welreto.smarthome.rooms.RoomsFragment;
import com.zigberg.smarthome.R;

public class MainActivity extends android.support.v7.app.AppCompatActivity {

    DrawerLayout drawerLayout;

    TextView userNameLabel;

    View contentFrame;

    SessionState session;

    ToastHelper messenger;

    NotificationManager notificationManager;

    public
    Menu optionsMenu;

    public android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Holds the "press again to close" hint between back presses; it is null until the first
     * press.
     */
    Toast toast = null;

    /**
     * Uses GONE rather than INVISIBLE, so a hidden drawer entry takes no space.
     */
    public void setViewVisible(View view, boolean visible) {
        if(visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Starts DeviceActivity_ with the device as an extra through start() rather than
     * startForResult, so no result comes back here.
     */
    public void openDevice(final DeviceVO device) {

        DeviceActivity_
                .intent(MainActivity.this)
                .extra("device", device)
                .start();
    }

    public void setupDrawer() {

        setViewVisible(findViewById(R.id.left_menu_cloud), session.getFeatures().contains("CLOUD"));
        userNameLabel.setText(session.getLoginName());

        // The first page is chosen in priority order. An intent with the action "notifications"
        // opens notifications. Otherwise a saved last page of "ROOMS" opens rooms, and anything
        // else, including "DEVICES", opens devices. For example, a user who last left on rooms but
        // arrives through a notification intent lands on notifications.
        if(getIntent() != null && "notifications".equals(getIntent().getAction())) {

            getSupportFragmentManager().beginTransaction()
                    .replace(contentFrame.getId(),
                            NotificationsFragmentInjected.builder()
                                    .build())
                    .commit();

        } else if("ROOMS".equals(session.getLastPage())) {
            getSupportFragmentManager().beginTransaction()
                    .replace(contentFrame.getId(),
                            RoomsFragment.createBuilder()
                                    .build())
                    .commit();
        } else {

            getSupportFragmentManager().beginTransaction()
                    .replace(contentFrame.getId(),
                            DevicesFragment.builder()
                                    .build())
                    .commit();
        }

        // A transparent scrim keeps the content undimmed while the drawer is open.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));

        /* configure drawer menu icon*/
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawerLayout, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

        };
        // Registered as a drawer listener so the toggle's icon follows the drawer as it opens and
        // closes.
        drawerLayout.addDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // syncState matches the icon to the drawer's current state, after the listener and home
        // button are set up.
        drawerToggle.syncState();
    }

    public void showDevices() {

        getSupportFragmentManager().beginTransaction()
                .replace(contentFrame.getId(),
                        DevicesFragment.builder()
                                .build())
                .commit();

        drawerLayout.closeDrawer(Gravity.LEFT);

        // Only devices and rooms are saved as the last page. Cloud files, notifications and
        // routines leave the saved value as it was, so setupDrawer never reopens them.
        session.setLastPage("DEVICES");
        session.save();
    }

    public void showCloudFiles() {

        getSupportFragmentManager().beginTransaction()
                .replace(contentFrame.getId(),
                        CloudFilesFragment.createBuilder()
                                .build())
                .commit();

        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void openDeviceManager() {

        DeviceManagerActivity_.intent(MainActivity.this).start();
        // Replaces the default transition for the activity just started, so it slides in from the
        // left.
        MainActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void openProfile() {

        ProfileActivity_.intent(MainActivity.this).start();
        MainActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void showNotifications() {

        getSupportFragmentManager().beginTransaction()
                .replace(contentFrame.getId(),
                        NotificationsFragmentInjected.builder().build())
                .commit();

        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void onBackPressed() {
        // Leave only when back is pressed again while the hint toast is still visible
        if(toast != null && toast.getView().isShown()) {
            // A second press while the hint is still on screen cancels it and hands over to the
            // default back handling, which closes the activity.
            toast.cancel();
            super.onBackPressed();
        } else {
            // Otherwise any old toast is cancelled and a fresh one shown, so each first press
            // restarts the window. This relies on messenger.showInfo returning the Toast it built.
            if(toast != null) toast.cancel();
            toast = messenger.showInfo(getString(R.string.main_activity_press_again_to_close));
            toast.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // drawerToggle handles the home icon that opens and closes the drawer, and every other
        // item falls through to the default handling. drawerToggle is null until setupDrawer has
        // run.
        return drawerToggle.onOptionsItemSelected(item)
                ? true
                : super.onOptionsItemSelected(item);
    }

    /**
     * Shows DeviceListFragmentImpl for the routines entry and saves no last page.
     */
    public void showRoutines() {

        getSupportFragmentManager().beginTransaction()
                .replace(contentFrame.getId(), DeviceListFragmentImpl.newBuilder().build())
                .commit();

        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void showRooms() {

        getSupportFragmentManager().beginTransaction()
                .replace(contentFrame.getId(),
                        RoomsFragment.createBuilder()
                                .build())
                .commit();

        drawerLayout.closeDrawer(Gravity.LEFT);

        session.setLastPage("ROOMS");
        session.save();
    }

    public void logout() {

        // Ends the session and clears the saved preferences before finishing this screen and
        // opening login.
        session.logout();
        session.clearPrefs();
        finish();
        LoginActivity_.builder(this).start();
    }

    /**
     * Performs the same steps, in the same order, as logout.
     */
    public void logoutAndExit() {

        session.logout();
        session.clearPrefs();
        finish();
        LoginActivity_.builder(this).start();
    }
}
