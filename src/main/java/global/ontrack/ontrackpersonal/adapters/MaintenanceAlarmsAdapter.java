/*
 * Turns a list of maintenance alarms into rows of a title and a notification line. The title is
 * looked up in OnTrackManager by the alarm's abbreviation. The notification text depends on the
 * alarm's mode: 0 formats the condition value as mileage, 1 parses it as a date and shows it in a
 * friendly form, and any other mode shows it as recurrent. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.MaintenanceAlarm;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class MaintenanceAlarmsAdapter extends BaseAdapter {

    // GLOBAL variables
    private ArrayList<MaintenanceAlarm> maintenanceAlarms;
    private LayoutInflater inflater;
    // Context
    private Context context;

    public MaintenanceAlarmsAdapter(Context context, ArrayList<MaintenanceAlarm> maintenanceAlarms) {
        this.context = context;
        // Held by reference, so the caller's later changes show after notifyDataSetChanged.
        this.maintenanceAlarms = maintenanceAlarms;
        // LayoutInflater
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return maintenanceAlarms.size();
    }

    @Override
    public Object getItem(int i) {
        return maintenanceAlarms.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder {
        public TextView tvType;
        public TextView tvNotify;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            // LayoutInflater
            view = inflater.inflate(R.layout.maintenance_alarm_row, viewGroup, false);
            // Fill the view
            holder.tvType = view.findViewById(R.id.tv_alarm_type);
            holder.tvNotify = view.findViewById(R.id.tv_notify);
            // Set tag
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Get the maintenance alarm
        MaintenanceAlarm maintenanceAlarm = maintenanceAlarms.get(i);

        // The title is resolved from the abbreviation and context rather than stored on the alarm.
        holder.tvType.setText(OnTrackManager.getInstance().getMaintenanceAlarmTitleByAbbreviation(maintenanceAlarm.getAbbreviation(), context));

        // Mode mileage
        if (maintenanceAlarm.getMode() == 0) {
            // Mode 0 passes the condition value unchanged into the mileage string.
            holder.tvNotify.setText(context.getString(R.string.alarm_review_dialog_fragment_mileage, maintenanceAlarm.getAlarmCondition().getValue()));
        }
        // Mode date
        else if (maintenanceAlarm.getMode() == 1) {
            // Parse the date
            DateTime date = Operations.formatDate(maintenanceAlarm.getAlarmCondition().getValue());
            // Mode 1 parses the condition value into a Joda DateTime through
            // Operations.formatDate, then formats it in the user-friendly date form.
            holder.tvNotify.setText(context.getString(R.string.alarm_review_dialog_fragment_date, Operations.parseDateDateFormatUserFriendly(date)));
        }
        // Mode recurrent
        else {
            // Every mode other than 0 or 1 lands here, so unexpected values also show as
            // recurrent.
            holder.tvNotify.setText(context.getString(R.string.alarm_review_dialog_fragment_recurrent, maintenanceAlarm.getAlarmCondition().getValue()));
        }

        return view;
    }
}
