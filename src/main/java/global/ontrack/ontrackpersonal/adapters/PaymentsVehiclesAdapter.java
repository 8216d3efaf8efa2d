/*
 * Shows each vehicle with its picture, "alias (plate)" and a line about its service date. getView
 * reuses rows through a ViewHolder kept as the row tag, and it loads the picture through the
 * shared ImageLoader or falls back to a default drawable. It compares the service date with today,
 * both cut to midnight, to pick one of three messages: unknown, outdated or up to date.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class PaymentsVehiclesAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Backing list; the row count and positions read it directly.
     */
    private ArrayList<Vehicle> vehicles;

    public PaymentsVehiclesAdapter(Context context, ArrayList<Vehicle> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return vehicles.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.payments_vehicle_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.civVehicleImage = convertView.findViewById(R.id.civ_vehicle_image);
            viewHolder.tvInfo = convertView.findViewById(R.id.tv_vehicle_info);
            viewHolder.tvPaymentInfo = convertView.findViewById(R.id.tv_vehicle_payment_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Vehicle vehicle = vehicles.get(position);

        // An empty URL selects the default picture; getImageURL must not return null, since equals
        // is called on its result.
        if (!vehicle.getImageURL().equals("")) {
            ImageLoader.getInstance().displayImage(vehicle.getImageURL(), viewHolder.civVehicleImage);
        } else {
            viewHolder.civVehicleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_vehicle));
        }

        viewHolder.tvInfo.setText(vehicle.getAlias() + " (" + vehicle.getPlate() + ")");

        String paymentInfo;
        // A vehicle with no service date gets the "unknown" message, and no date formatting is
        // done.
        if (vehicle.getServiceDate() == null) {
            paymentInfo = context.getString(R.string.payments_activity_unknown_service);
        } else {
            // Both dates are cut to the start of their day, so only the calendar day counts. A
            // service date of today at 08:00 and a current time of 17:00 both become today at
            // 00:00, so isBefore is false and the "updated" message is shown.
            DateTime serviceDate = vehicle.getServiceDate().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
            DateTime now = DateTime.now().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);

            // Only days strictly before today count as outdated; a service date of today is still
            // shown as up to date.
            if (serviceDate.isBefore(now)) {
                // The message gets the year and month from Operations.parseYearMonth. The
                // original, untruncated date is passed, and it has the same year and month as the
                // truncated one.
                paymentInfo = context.getString(R.string.payments_activity_outdated_service, Operations.parseYearMonth(vehicle.getServiceDate()));
            } else {
                paymentInfo = context.getString(R.string.payments_activity_updated_service, Operations.parseYearMonth(vehicle.getServiceDate()));
            }
        }

        viewHolder.tvPaymentInfo.setText(paymentInfo);

        return convertView;
    }

    /**
     * Caches the row's picture and two text views, so a recycled row skips findViewById.
     */
    private class ViewHolder {

        public CircleImageView civVehicleImage;

        public TextView tvInfo;

        public TextView tvPaymentInfo;

    }

}
