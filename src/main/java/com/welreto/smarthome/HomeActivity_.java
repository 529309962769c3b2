/*
 * Wires the home screen on top of MainActivity. onCreate fills the notification manager, toast
 * helper and session before the base onCreate, then sets the activity_home layout, which fires
 * onViewChanged. That callback binds the drawer, content frame and user name label, attaches a
 * click listener to each left-menu entry the layout contains, makes the device list open the
 * tapped device, and finally calls setupDrawer. onCreateOptionsMenu keeps the menu in optionsMenu
 * before the base class handles it, and the nested builder starts this activity.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeActivity_
        extends MainActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's view-change listeners; every setContentView overload notifies it after
     * the base call, which is how onViewChanged gets called.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate so the base onCreate already sees these fields; getSystemService
     * returns Object, hence the cast to NotificationManager.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        messenger = ContextToastHelper.create(this);
        session = AppSession.getInstance(this);
    }

    @SuppressWarnings("deprecation")
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("deprecation")
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("deprecation")
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only while init_ and the base onCreate run, so the
        // registration in init_ lands on it and nothing registered afterwards does.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the base onCreate fires onViewChanged with the inflated views.
        setContentView(R.layout.activity_home);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are read by the base class and are null if the layout lacks the id; a menu
        // view that is missing simply gets no listener.
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        contentFrame = hasViews.internalFindViewById(R.id.activity_main);
        userNameLabel = ((TextView) hasViews.internalFindViewById(R.id.left_menu_username));
        View devices = hasViews.internalFindViewById(R.id.left_menu_devices);
        View clouds = hasViews.internalFindViewById(R.id.left_menu_cloud);
        View manage = hasViews.internalFindViewById(R.id.left_menu_device_manager);
        View profile = hasViews.internalFindViewById(R.id.left_menu_profile);
        View notifications = hasViews.internalFindViewById(R.id.left_menu_notifications);
        View routines = hasViews.internalFindViewById(R.id.left_menu_routines);
        View rooms = hasViews.internalFindViewById(R.id.left_menu_rooms);
        View logout = hasViews.internalFindViewById(R.id.left_menu_logout);
        AdapterView<?> devicesList = ((AdapterView<?>) hasViews.internalFindViewById(R.id.devices_list));

        // Each left-menu entry is tied to one base navigation method; the null checks let a layout
        // leave entries out.
        if (devices!= null) {
            devices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDevices();
                }
            });
        }
        if (clouds!= null) {
            clouds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCloudFiles();
                }
            });
        }
        if (manage!= null) {
            manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDeviceManager();
                }
            });
        }
        if (profile!= null) {
            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile();
                }
            });
        }
        if (notifications!= null) {
            notifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNotifications();
                }
            });
        }
        if (routines!= null) {
            routines.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRoutines();
                }
            });
        }
        if (rooms!= null) {
            rooms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRooms();
                }
            });
        }
        if (logout!= null) {
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logout();
                }
            });
        }
        // Tapping the user name label calls logoutAndExit, a different base method from the one
        // the logout entry calls.
        if (userNameLabel!= null) {
            userNameLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logoutAndExit();
                }
            });
        }
        if (devicesList!= null) {
            devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter item at the tapped position is cast to DeviceVO, so the list's
                    // adapter must hold DeviceVO items or the cast throws; positions start at
                    // zero, so tapping the third row passes item 2.
                    openDevice(((DeviceVO) parent.getAdapter().getItem(position)));
                }
            });
        }

        // Runs after every field and listener above is set, so the drawer setup can use
        // drawerLayout and the menu views.
        setupDrawer();
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Unchecked cast to the caller's view type; a mismatch throws ClassCastException where the
        // result is assigned.
        return ((T) findViewById(viewId));
    }

    /**
     * Returns a builder for an intent aimed at this activity class.
     */
    public static HomeActivity_ .HomeActivityBuilder intent(Context context) {
        return new HomeActivity_ .HomeActivityBuilder(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        // Stored before the base call, so optionsMenu is already set while the base class handles
        // the menu.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    public static class HomeActivityBuilder
            extends ActivityIntentBuilder<HomeActivity_ .HomeActivityBuilder>
    {
        /**
         * Optional launch hosts; startForResult uses the support fragment first, then the platform
         * fragment, then the context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public HomeActivityBuilder(Context context) {
            super(context, HomeActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With both fragments null and an Activity context, the result returns to that
            // activity under requestCode; with any other context the intent is started without a
            // request code, because only an Activity can receive a result.
            if (this.fragmentSupport!= null) {
                this.fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (this.fragment!= null) {
                    this.fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
