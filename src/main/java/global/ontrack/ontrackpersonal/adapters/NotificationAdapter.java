/*
 * Fills list rows for notification types: each row shows a localized name found from the
 * notification's abbreviation, an info icon, and a checked or unchecked state icon. The state icon
 * depends on whether the current user held by OnTrackManager has that notification. getView builds
 * or reuses a row and tags the info icon with "DESCRIPTION:" plus the abbreviation. onClick reads
 * that tag back to find the name and description strings and opens an accept dialog. String
 * resources are resolved by name at run time, so each abbreviation needs matching "_name" and
 * "_description" entries.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Notification;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Prefix of the tag put on the info icon; onClick checks for it before splitting the tag at
     * the colon.
     */
    private static final String DESCRIPTION = "DESCRIPTION";

    /**
     * Prefix of the tag put on the state icon; onClick does nothing for tags that start with it.
     */
    private static final String STATE = "STATE";

    private Context context;

    private LayoutInflater inflater;

    /**
     * Backing list; the row count and positions read it directly, so changes to it show only after
     * notifyDataSetChanged.
     */
    private ArrayList<Notification> notifications;

    public NotificationAdapter(Context context, ArrayList<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the list offers no recycled one; its child views are looked
        // up once and kept in a ViewHolder stored as the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvNotificationName = convertView.findViewById(R.id.tv_notification_name);
            viewHolder.ivNotificationDescription = convertView.findViewById(R.id.iv_notification_description);
            viewHolder.ivNotificationState = convertView.findViewById(R.id.iv_notification_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Notification notification = notifications.get(position);

        // The resource name is built from the abbreviation with hyphens removed and lower-cased,
        // so "GPS-OFF" gives "notification_gpsoff_name". getIdentifier returns 0 when no such
        // string exists, and getString then throws Resources.NotFoundException.
        viewHolder.tvNotificationName.setText(context.getString(context.getResources().getIdentifier("notification_" + notification.getAbbreviation().replace("-", "").toLowerCase() + "_name", "string", context.getPackageName())));

        // The abbreviation travels in the tag, so the one shared click listener can tell rows
        // apart without keeping a position.
        viewHolder.ivNotificationDescription.setTag(DESCRIPTION + ":" + notification.getAbbreviation());
        viewHolder.ivNotificationDescription.setOnClickListener(this);

        viewHolder.ivNotificationState.setTag(STATE + ":" + notification.getAbbreviation());

        // Both branches set the drawable, so a recycled row never keeps the state icon of the item
        // it showed before.
        if (OnTrackManager.getInstance().getUser().hasNotification(notification)) {
            viewHolder.ivNotificationState.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_checked));
        } else {
            viewHolder.ivNotificationState.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_unchecked));
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the info icon gets this listener, and getView always sets its tag before that.
        String tag = v.getTag().toString();

        if (tag.startsWith(DESCRIPTION)) {
            // Splits a tag such as "DESCRIPTION:GPS-OFF" at the colon and takes the abbreviation
            // after it. It then builds the "_name" resource for the title, as getView does, and a
            // "_description" resource for the message.
            Dialogs.getInstance().showAcceptDialog(context, context.getString(context.getResources().getIdentifier("notification_" + tag.split(":")[1].replace("-", "").toLowerCase() + "_name", "string", context.getPackageName())), context.getString(context.getResources().getIdentifier("notification_" + tag.split(":")[1].replace("-", "").toLowerCase() + "_description", "string", context.getPackageName())), context.getString(R.string.accept), false);
        }
    }

    /**
     * Holds the three child views of one row, so getView need not search the layout again when the
     * row is reused.
     */
    private class ViewHolder {

        public TextView tvNotificationName;

        public ImageView ivNotificationDescription;

        public ImageView ivNotificationState;

    }

}
