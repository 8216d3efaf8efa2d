/*
 * Lists the devices on the account with name, brand and model, plus a logout button per row. An
 * empty name is replaced by a placeholder string. The button is made invisible for the device
 * whose IMEI matches the one DeviceManager reports for this phone. Clicking starts a
 * LogoutDeviceTask with the endpoint path, the parameter name "id" and the id of the device at
 * that position. That device is taken from OnTrackManager's device list, not this adapter's, so
 * the two lists must share order.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.Device;
import global.ontrack.ontrackpersonal.managers.DeviceManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.LogoutDeviceTask;

import java.util.ArrayList;

public class DevicesAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<Device> devices;
    private LayoutInflater inflater;

    public DevicesAdapter(Context context, ArrayList<Device> devices) {
        this.context = context;
        this.devices = devices;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_row, parent, false);
            holder = new ViewHolder();

            holder.tvDeviceName = convertView.findViewById(R.id.tv_device_name);
            holder.tvDeviceDate = convertView.findViewById(R.id.tv_device_date);
            holder.tvDeviceTime = convertView.findViewById(R.id.tv_device_time);
            holder.tvLogout = convertView.findViewById(R.id.b_logout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Device device = devices.get(position);

        // getName must be non-null; an empty name selects the without-name string.
        holder.tvDeviceName.setText(device.getName().equals("") ? context.getString(R.string.settings_activity_device_without_name) : device.getName());
        // The date and time views hold the brand and the model respectively.
        holder.tvDeviceDate.setText(device.getBrand());
        holder.tvDeviceTime.setText(device.getModel());
        // Position is stored as a String, and onClick parses it back to an int.
        holder.tvLogout.setTag(String.valueOf(position));
        holder.tvLogout.setOnClickListener(this);
        // The current device cannot log itself out from this list
        if(device.getImei().equals(DeviceManager.getInstance(context).getImei())){
            // INVISIBLE keeps the button's space so this row lines up with the others; the else
            // branch restores visibility on recycled rows.
            holder.tvLogout.setVisibility(View.INVISIBLE);
        }else{
            holder.tvLogout.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = Integer.parseInt(v.getTag().toString());
        LogoutDeviceTask logoutDeviceTask = new LogoutDeviceTask(context);
        // Path, key and value go to the task as its execute arguments, in that order.
        logoutDeviceTask.execute("ws/api/web/v1/w-s-authentication/logout-device", "id", OnTrackManager.getInstance().getDevices().get(position).getId());
    }

    private class ViewHolder {
        public TextView tvDeviceName;
        public TextView tvDeviceDate;
        public TextView tvDeviceTime;
        public TextView tvLogout;
    }
}
