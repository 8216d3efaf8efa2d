/*
 * Runs the wizard step where the user picks which vehicles the area applies to. Tapping a row
 * toggles that vehicle, matched by plate, in the shared CreateAreaManager list. Next moves on to
 * the review dialog only when that list is not empty, and otherwise shows an alert. Back reopens
 * the radius and center step.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.AddAreaVehiclesAdapter;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.managers.CreateAreaManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class AddAreaSelectVehiclesDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{

    private static final String NEXT = "NEXT";
    private static final String BACK = "BACK";
    /**
     * Kept as a field so onItemClick can reach the adapter and refresh it.
     */
    private ListView lvRoutes;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_add_area_select_vehicles, null);
        builder.setView(view);
        lvRoutes = view.findViewById(R.id.lv_routes);
        lvRoutes.setAdapter(new AddAreaVehiclesAdapter());
        lvRoutes.setOnItemClickListener(this);
        Button button = view.findViewById(R.id.b_next);
        button.setTag(NEXT);
        button.setOnClickListener(this);
        button = view.findViewById(R.id.b_back);
        button.setTag(BACK);
        button.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getTag().toString())
        {
            case NEXT:
                // The review dialog summarises the selected vehicles, so an empty selection shows
                // an alert and leaves the user on this step.
                if(!CreateAreaManager.getInstance().getVehicles().isEmpty())
                {
                    Dialogs.getInstance().dismissDialog(getActivity(), this);
                    Dialogs.getInstance().showAddAreaReviewDialog(getActivity());
                }
                else Dialogs.getInstance().showAcceptDialog(getActivity(), getString(R.string.ontrack_says), getString(R.string.areas_activity_must_select_vehicle), getString(R.string.accept), false);
                break;

            case BACK:
                Dialogs.getInstance().dismissDialog(getActivity(), this);
                Dialogs.getInstance().showAddSetRadiusAndAreaDialog(getActivity());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Toggles by plate: a vehicle whose plate is already selected is removed and any other is
        // appended, so tapping the same row twice leaves the selection as before. The adapter is
        // then notified so the rows redraw with the new selection.
        Vehicle vehicle = (Vehicle) parent.getItemAtPosition(position);
        if(CreateAreaManager.getInstance().hasVehicle(vehicle.getPlate()))
        {
            CreateAreaManager.getInstance().removeVehicle(vehicle.getPlate());
        }
        else CreateAreaManager.getInstance().getVehicles().add(vehicle);
        ((AddAreaVehiclesAdapter)lvRoutes.getAdapter()).notifyDataSetChanged();
    }

}
