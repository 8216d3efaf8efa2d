/*
 * Starts the share flow by showing the current vehicle, taken from the DeviceSessionManager
 * singleton, as its alias and plate. Start moves on to the date-mode dialog and Change vehicle
 * opens vehicle selection. Either button then dismisses this dialog.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class ShareSelectVehicleDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * View tags compared in onClick.
     */
    private static final String CHANGE_VEHICLE = "CHANGE_VEHICLE";
    private static final String START = "START";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_share_select_vehicle, null);
        builder.setView(view);

        TextView tvMessage = view.findViewById(R.id.tv_message);

        // The message shows the alias followed by the plate in brackets; getCurrentVehicle must
        // return a vehicle here, since it is used twice without a check.
        tvMessage.setText(getString(R.string.main_activity_share_select_vehicle_message,
                DeviceSessionManager.getInstance().getCurrentVehicle().getAlias() + " (" + DeviceSessionManager.getInstance().getCurrentVehicle().getPlate() + ")"));

        Button bChangeVehicle = view.findViewById(R.id.b_change_vehicle);
        bChangeVehicle.setTag(CHANGE_VEHICLE);
        bChangeVehicle.setOnClickListener(this);

        Button bStart = view.findViewById(R.id.b_start);
        bStart.setTag(START);
        bStart.setOnClickListener(this);

        return builder.create();
    }

    /**
     * Dims the screen behind the dialog at 0.6 once its window exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.6f; // Dim level. 0.0 - no dim, 1.0 - completely opaque like the dialog
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();

        // Opens vehicle selection; this dialog closes below.
        if (tag.equals(CHANGE_VEHICLE)) {
            Dialogs.getInstance().showSelectVehicleDialog(getActivity());
        }
        else if (tag.equals(START)) {
            // First step of choosing the share date and time.
            Dialogs.getInstance().showShareSelectDateModeDialog(getActivity());
        }

        // Runs for both buttons.
        Dialogs.getInstance().dismissDialog(getActivity(), this);
    }
}
