/*
 * Settings for the logged-in user: a list of notification types that can be switched on or off,
 * rows for changing the password and opening the device list, a white or black style choice and a
 * logout button. Each clickable view carries a string tag, and onClick branches on that tag.
 * Tapping a notification starts an add or remove task depending on whether the user already has
 * it. addNotification and removeNotification then change the user's local notification list and
 * refresh the list adapter. The style choice is saved as the boolean THEME preference through
 * OnTrackManager and shown by colouring the chosen label.
 */
package global.ontrack.ontrackpersonal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.NotificationAdapter;
import global.ontrack.ontrackpersonal.entities.Notification;
import global.ontrack.ontrackpersonal.entities.User;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.AddNotificationTask;
import global.ontrack.ontrackpersonal.tasks.LogoutTask;
import global.ontrack.ontrackpersonal.tasks.RemoveNotificationTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.ArrayList;
import java.util.Collections;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Tags given to the clickable views in loadActivity and compared in onClick.
     */
    private static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    private static final String DEVICES = "DEVICES";
    private static final String LOGOUT = "LOGOUT";
    private static final String WHITE = "WHITE";
    private static final String BLACK = "BLACK";


    /**
     * Kept as fields because onClick recolours the style labels and the notification callbacks
     * reach the adapter through lvNotifications.
     */
    private TextView bLogout, tvWhiteStyle, tvBlackStyle;
    private ListView lvNotifications;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        this.loadActionBar();
        this.loadActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadActionBar(){
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_settings));
    }

    private void loadActivity(){
        this.lvNotifications = findViewById(R.id.lv_notifications);
        ArrayList<Notification> notifications = OnTrackManager.getInstance().getUser().getAvailableNotifications();
        // Collections.sort needs Notification to be Comparable and orders the list in place before
        // it is handed to the adapter.
        Collections.sort(notifications);

        this.lvNotifications.setAdapter(new NotificationAdapter(this,notifications));
        this.lvNotifications.setOnItemClickListener(this);

        RelativeLayout rlChangePassword = findViewById(R.id.rl_change_password);
        rlChangePassword.setTag(CHANGE_PASSWORD);
        rlChangePassword.setOnClickListener(this);

        RelativeLayout rlDevices = findViewById(R.id.rl_devices);
        rlDevices.setTag(DEVICES);
        rlDevices.setOnClickListener(this);

        tvWhiteStyle = findViewById(R.id.tv_white);
        tvWhiteStyle.setTag(WHITE);
        tvWhiteStyle.setOnClickListener(this);

        tvBlackStyle = findViewById(R.id.tv_black);
        tvBlackStyle.setTag(BLACK);
        tvBlackStyle.setOnClickListener(this);

        // THEME true means the white style is chosen: the chosen label gets colorSecondary and the
        // other gets colorOnTitle. onClick repeats the same pairing when the choice changes.
        if(OnTrackManager.getInstance().getSharedPreferenceBoolean("THEME")){
            tvWhiteStyle.setTextColor(ContextCompat.getColor(this,R.color.colorSecondary));
            tvBlackStyle.setTextColor(ContextCompat.getColor(this,R.color.colorOnTitle));
        }
        else {
            tvWhiteStyle.setTextColor(ContextCompat.getColor(this,R.color.colorOnTitle));
            tvBlackStyle.setTextColor(ContextCompat.getColor(this,R.color.colorSecondary));
        }



        bLogout = findViewById(R.id.b_logout);
        bLogout.setTag(LOGOUT);
        bLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        // Tags are checked one after another, and a tag that matches none does nothing. Logout
        // sends the current session token to the logout endpoint.
        if(tag.equals(CHANGE_PASSWORD))
            Dialogs.getInstance().showChangePasswordDialog(this);
        else if(tag.equals(DEVICES))
            startActivity(new Intent(this,DevicesActivity.class));
        else if(tag.equals(WHITE)){
            OnTrackManager.getInstance().setSharedPreference("THEME",true);
            tvWhiteStyle.setTextColor(ContextCompat.getColor(this,R.color.colorSecondary));
            tvBlackStyle.setTextColor(ContextCompat.getColor(this,R.color.colorOnTitle));
        }
        else if(tag.equals(BLACK)){
            OnTrackManager.getInstance().setSharedPreference("THEME",false);
            tvWhiteStyle.setTextColor(ContextCompat.getColor(this,R.color.colorOnTitle));
            tvBlackStyle.setTextColor(ContextCompat.getColor(this,R.color.colorSecondary));
        }
        else if(tag.equals(LOGOUT))
            new LogoutTask(this).execute("ws/api/web/v1/w-s-authentication/logout",
                    "token", OnTrackManager.getInstance().getSessionToken());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notification notification = (Notification) parent.getItemAtPosition(position);
        // Toggles the tapped type: one the user already has is removed, and any other is added.
        // Both requests carry the organization id, person id, role and the notification's id as
        // the incident type.
        User user = OnTrackManager.getInstance().getUser();

        if(user.hasNotification(notification))
            new RemoveNotificationTask(this).execute("ws/api/web/v1/w-s-notifications/disassociate-person-notification",
                    "id_organization", String.valueOf(OnTrackManager.getInstance().getUser().getIdOrganization()),
                    "id_person", user.getId(), "role", user.getRole(),
                    "fk_incident_type", notification.getId());
        else
            new AddNotificationTask(this).execute("ws/api/web/v1/w-s-notifications/associate-person-notification",
                    "id_organization", String.valueOf(OnTrackManager.getInstance().getUser().getIdOrganization()),
                    "id_person", user.getId(), "role", user.getRole(),
                    "fk_incident_type", notification.getId());

    }


    /**
     * Looks up the notification object by id among the available ones and adds it to the user's
     * list. An id that isn't found adds nothing, but the list is still refreshed.
     */
    public void addNotification(String idNotification){
        User user = OnTrackManager.getInstance().getUser();
        for(Notification notification : user.getAvailableNotifications())
            if (notification.getId().equals(idNotification)) {
                // Stopping at the first match adds a given id at most once per call.
                user.getNotifications().add(notification);
                break;
            }
        ((NotificationAdapter)this.lvNotifications.getAdapter()).notifyDataSetChanged();
    }

    public void removeNotification(String idNotification){
        User user = OnTrackManager.getInstance().getUser();
        // Only the first notification with a matching id is removed.
        for(Notification notification: user.getNotifications())
            if(notification.getId().equals(idNotification)){
                // Breaking right after the removal keeps the for-each from going on over a list it
                // has just changed, which could throw ConcurrentModificationException.
                user.getNotifications().remove(notification);
                break;
            }
        ((NotificationAdapter)this.lvNotifications.getAdapter()).notifyDataSetChanged();
    }
}
