/*
 * Shows the user's groups and vehicles in one searchable list and, on a tap, makes the picked item
 * the user's selection and tells MainActivity to show it. The list mixes three kinds of item: a
 * heading string before each non-empty section, then Group or Vehicle objects. onItemClick
 * branches on the item's runtime type. Text typed in the search box goes to the VehiclesAdapter
 * filter on every change. Picking a vehicle clears the selected group and the other way round, so
 * after a pick at most one of the two is set on the user.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.adapters.VehiclesAdapter;
import global.ontrack.ontrackpersonal.entities.Group;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.ArrayList;
import java.util.List;

public class SelectVehicleDialogFragment extends DialogFragment implements OnItemClickListener, TextWatcher {
    private ListView lvVehicles;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_fragment_select_vehicle, null);
        builder.setView(v);
        EditText etSearch = v.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);
        // An Object list lets headings and entities share one adapter. A section and its heading
        // are left out when empty; for example, a user with no groups sees only the vehicles
        // heading followed by the vehicles.
        ArrayList<Object> vehiclesAndGroups = new ArrayList<>();
        if (!OnTrackManager.getInstance().getUser().getGroups().isEmpty()) {
            vehiclesAndGroups.add(getString(R.string.main_activity_groups));
            vehiclesAndGroups.addAll(OnTrackManager.getInstance().getUser().getGroups());
        }
        if (!OnTrackManager.getInstance().getUser().getVehicles().isEmpty()) {
            vehiclesAndGroups.add(getString(R.string.main_activity_vehicles));
            vehiclesAndGroups.addAll(OnTrackManager.getInstance().getUser().getVehicles());
        }
        lvVehicles = v.findViewById(R.id.lv_vehicles);
        VehiclesAdapter vehiclesAdapter = new VehiclesAdapter(getActivity(), vehiclesAndGroups);
        lvVehicles.setAdapter(vehiclesAdapter);
        lvVehicles.setOnItemClickListener(this);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.6f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Sizes the dialog to 90 percent of screen width and 80 percent of height, truncated to
        // whole pixels; on a 1080 by 1920 screen this gives 972 by 1536.
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        wlp.width = (int) (displayWidth * 0.9);
        wlp.height = (int) (displayHeight * 0.8);
        window.setAttributes(wlp);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //Select Vehicle
        if (adapterView.getItemAtPosition(i) instanceof Vehicle) {
            Vehicle vehicle = (Vehicle) adapterView.getItemAtPosition(i);
            // A vehicle without a tracking device, or a host activity other than MainActivity,
            // ignores the tap and leaves the dialog open.
            if (getActivity() instanceof MainActivity && vehicle.getTrackingDevice() != null) {
                // The selection is stored on the user before MainActivity is told. The group is
                // cleared so the two never both hold a value after this pick.
                OnTrackManager.getInstance().getUser().setSelectedVehicle(vehicle);
                OnTrackManager.getInstance().getUser().setSelectedGroup(null);
                ((MainActivity) getActivity()).selectVehicle(vehicle);
                Dialogs.getInstance().dismissDialog(getActivity(), this);
            }
            //Select Group
        } else if (adapterView.getItemAtPosition(i) instanceof Group) {
            Group group = (Group) adapterView.getItemAtPosition(i);
            if (getActivity() instanceof MainActivity) {
                OnTrackManager.getInstance().getUser().setSelectedVehicle(null);
                OnTrackManager.getInstance().getUser().setSelectedGroup(group);
                ((MainActivity) getActivity()).selectGroup(group);
                Dialogs.getInstance().dismissDialog(getActivity(), this);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Filters on each change using the whole current text; how items match is decided by the
     * adapter's filter.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        ((VehiclesAdapter) lvVehicles.getAdapter()).getFilter().filter(charSequence);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
