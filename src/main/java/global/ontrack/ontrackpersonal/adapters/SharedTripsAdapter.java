/*
 * Lists trips the user has shared, each with the vehicle's alias and plate, a message giving the
 * start and the length in hours, and share and delete buttons. The vehicle is found by plate among
 * the current user's vehicles held by OnTrackManager. getView stores the row position in each
 * button's tag, and onClick reads it back. onClick then either builds a share text with the user's
 * full name and the trip URL and sends it through an ACTION_SEND intent, or starts
 * DeleteSharedTripTask with the trip code.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.SharedTrip;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.DeleteSharedTripTask;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.joda.time.LocalDate;

import java.util.ArrayList;

public class SharedTripsAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Backing list; the buttons' tags hold positions into it, so after any change
     * notifyDataSetChanged must run before the next click.
     */
    private ArrayList<SharedTrip> sharedTrips;

    public SharedTripsAdapter(Context context, ArrayList<SharedTrip> sharedTrips) {
        this.context = context;
        this.sharedTrips = sharedTrips;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return sharedTrips.size();
    }

    @Override
    public Object getItem(int position) {
        return sharedTrips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when no recycled row is given; otherwise it reuses the holder kept in the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shared_trip_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvVehiclePlate = convertView.findViewById(R.id.tv_vehicle_plate);
            viewHolder.tvMessage = convertView.findViewById(R.id.tv_message);
            viewHolder.tvShare = convertView.findViewById(R.id.tv_share);
            viewHolder.tvDelete = convertView.findViewById(R.id.tv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SharedTrip sharedTrip = sharedTrips.get(position);
        // The user must own a vehicle with this plate, since the result is used on the next line
        // without a check.
        Vehicle vehicle = OnTrackManager.getInstance().getUser().getVehicleByPlate(sharedTrip.getVehiclePlate());

        viewHolder.tvVehiclePlate.setText(vehicle.getAlias() + " (" + vehicle.getPlate() + ")");

        // Gives the length in whole hours, rounded down: a trip from 09:00 to 11:45 is 9900000 ms,
        // and 9900000 / 3600000 = 2.
        int totalHours = (int) ((sharedTrip.getEndDate().getMillis() - sharedTrip.getStartDate().getMillis()) / 3600000L);
        String message;
        // A trip that starts today is told without its date.
        if (sharedTrip.getStartDate().toLocalDate().equals(LocalDate.now())) {
            // totalHours is passed twice: first as the quantity that picks the plural form, then
            // as a format argument. A trip starting today gets only its start time.
            message = context.getResources().getQuantityString(R.plurals.shared_trips_activity_share_today_message, totalHours, Operations.parseDateTimeFormat(sharedTrip.getStartDate()), totalHours);
        } else {
            // A trip on another day gets its start date from parseShareDateFormat, then its start
            // time, then the hours.
            message = context.getResources().getQuantityString(R.plurals.shared_trips_activity_share_other_message, totalHours, Operations.parseShareDateFormat(sharedTrip.getStartDate()), Operations.parseDateTimeFormat(sharedTrip.getStartDate()), totalHours);
        }
        viewHolder.tvMessage.setText(message);

        // The position is set again on every bind, so the buttons of a recycled row point at the
        // item it shows now.
        viewHolder.tvShare.setTag(position);
        viewHolder.tvShare.setOnClickListener(this);

        viewHolder.tvDelete.setTag(position);
        viewHolder.tvDelete.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer position that getView put in the tag.
        int position = (int) v.getTag();
        SharedTrip sharedTrip = sharedTrips.get(position);
        // Both buttons share this listener, and the view id tells them apart; any id other than
        // tv_share is treated as delete.
        if (v.getId() == R.id.tv_share) {
            // Uses the same hour count and the same today-or-other choice as getView, but with
            // plural resources that also take the user's full name and the trip URL.
            int totalHours = (int) ((sharedTrip.getEndDate().getMillis() - sharedTrip.getStartDate().getMillis()) / 3600000L);
            String message;
            if (sharedTrip.getStartDate().toLocalDate().equals(LocalDate.now())) {
                message = context.getResources().getQuantityString(R.plurals.main_activity_share_today_message, totalHours, OnTrackManager.getInstance().getUser().getFirstName() + " " + OnTrackManager.getInstance().getUser().getLastName(), Operations.parseDateTimeFormat(sharedTrip.getStartDate()), sharedTrip.getUrl(), totalHours);
            } else {
                message = context.getResources().getQuantityString(R.plurals.main_activity_share_other_message, totalHours, OnTrackManager.getInstance().getUser().getFirstName() + " " + OnTrackManager.getInstance().getUser().getLastName(), Operations.parseShareDateFormat(sharedTrip.getStartDate()), Operations.parseDateTimeFormat(sharedTrip.getStartDate()), sharedTrip.getUrl(), totalHours);
            }
            // Builds an implicit plain-text send intent whose subject names the user; the system
            // lets an app that accepts ACTION_SEND handle it.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.main_activity_share_email_subject, OnTrackManager.getInstance().getUser().getFirstName() + " " + OnTrackManager.getInstance().getUser().getLastName()));
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            context.startActivity(sendIntent);
        } else {
            // The task gets the endpoint path, a "code" parameter name and the trip code as its
            // arguments, and the code also goes to its constructor.
            new DeleteSharedTripTask(context, sharedTrip.getCode()).execute("ws/api/web/v1/shared-trip/delete-shared-trip-mobile", "code", sharedTrip.getCode());
        }
    }

    private class ViewHolder {

        public TextView tvVehiclePlate;

        public TextView tvMessage;

        public TextView tvShare;

        public TextView tvDelete;

    }

}
