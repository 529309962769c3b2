/*
 * Room creation screen: the user types a name and picks an icon from a three-column grid, then
 * createRoom sends both to the room service. The icon adapter holds the selection, which the grid
 * click handler sets and createRoom reads. On success the activity returns RESULT_OK and closes;
 * on error or rollback the loading indicator is hidden and the screen stays open.
 */
package com.welreto.smarthome;

import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.room.message.NewRoomRequestVO;
import com.welreto.server.api.mobile.room.message.NewRoomResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.smarthome.common.ItemClickSupport;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.common.VisibilityToggle;
import com.welreto.smarthome.roomicon.RoomIcon;
import com.welreto.smarthome.roomicon.RoomIconAdapter;
import com.zigberg.smarthome.R;

public class NewRoomActivity extends AppCompatActivity
{
    DeviceRestServiceWrapper deviceService;
    RoomRestServiceWrapper roomService;
    RecyclerView iconGrid;
    EditText roomNameField;
    ToastHelper messageNotifier;
    VisibilityToggle loadingIndicator;
    RoomIconAdapter iconAdapter;
    SessionState session;

    public void onCancel()
    {
    }

    public void onRoomCreated()
    {
        messageNotifier.showInfo("ok");
        // RESULT_OK tells the calling screen that a room was created.
        setResult(RESULT_OK);
        finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Closing always adds the right-slide transition; onRoomCreated requests another transition
     * after calling this.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void onRefresh()
    {
    }

    public void setupIconGrid()
    {
        getSupportActionBar().setTitle(R.string.new_room_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        iconGrid.setLayoutManager(new GridLayoutManager(this, 3));
        iconGrid.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                // Applies 5 dp on every side of each icon, so neighbouring icons end up 10 dp
                // apart; on a density-2 screen, 5 dp is 10 px.
                int spacingPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics()));
                outRect.left = spacingPx;
                outRect.right = spacingPx;
                outRect.bottom = spacingPx;
                outRect.top = spacingPx;
            }
        });

        iconGrid.setAdapter(iconAdapter);

        // A tap stores the tapped icon as the adapter's selection and rebinds every item, so the
        // items reflect the new selection.
        ItemClickSupport.attach(iconGrid).setOnItemClickListener(new ItemClickSupport.OnItemClickListener()
                                                                 {
                                                                     @Override
                                                                     public void onItemClick(RecyclerView recyclerView, int position, View v)
                                                                     {
                                                                         RoomIcon icon = (RoomIcon) iconAdapter.getItem(position);
                                                                         iconAdapter.setSelectedIcon(icon);
                                                                         iconAdapter.notifyDataSetChanged();
                                                                     }
                                                                 }
        );
    }

    public void onCancelClick()
    {
        finish();
    }

    public void createRoom()
    {
        // Validation stops at the first failure, checking first for a blank name and then for no
        // selected icon; each failure shows a message without calling the service.
        if (roomNameField.getText().toString().trim().isEmpty())
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    messageNotifier.showError(getString(R.string.new_room_message_name_missing));
                }
            });
        else
        {
            // The keyboard is hidden with the focused view's window token before the icon check.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (iconAdapter.getSelectedIcon() == null)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        messageNotifier.showError(getString(R.string.new_room_message_name_missing));
                    }
                });
            }
            else
            {
                loadingIndicator.show();

                // Sends the untrimmed name, with the selected icon's label as the image code.
                roomService.newRoom(new NewRoomRequestVO()
                {{
                        setName(roomNameField.getText().toString());
                        setImageCode(iconAdapter.getSelectedIcon().getLabel());
                    }},
                    new RoomRestServiceWrapper.NewRoomCallback()
                    {
                        @Override
                        public void onError(ServiceException exception)
                        {
                            // The request runs on a background thread; the toast needs the UI
                            // thread.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    loadingIndicator.hide();
                                    messageNotifier.showError("error");
                                }
                            });
                        }

                        @Override
                        public void onSuccess(NewRoomResponseVO response)
                        {
                            onRoomCreated();
                        }

                        @Override
                        public void rollback()
                        {
                            // Rollback only hides the spinner and leaves the entered name and icon
                            // in place for another try.
                            loadingIndicator.hide();
                        }
                    });
            }
        }
    }
}
