package global.ontrack.ontrackpersonal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.HistoricActivity;
import global.ontrack.ontrackpersonal.adapters.HighlightsAdapter;
import global.ontrack.ontrackpersonal.entities.Incident;
import global.ontrack.ontrackpersonal.entities.TrackedPoint;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.GetAddressTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.ArrayList;

/**
 * Lists the selected window's highlights and starts address lookups for tracked points that have
 * none yet.
 */
public class HighlightsDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener
{
    private ListView lvEvents;
    private ArrayList<TrackedPoint> trackedPoints;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_fragment_highlights, null);
        alertDialogBuilder.setView(view);
        lvEvents = view.findViewById(R.id.lv_events);
        lvEvents.setAdapter(new HighlightsAdapter(getActivity(), OnTrackManager.getInstance().getSelectedWindow().getHighlights()));
        lvEvents.setOnItemClickListener(this);
        trackedPoints = new ArrayList<>();

        // Collect the points whose address still has to be resolved
        for (Object object : OnTrackManager.getInstance().getSelectedWindow().getHighlights())
        {
            if (object instanceof TrackedPoint)
            {
                TrackedPoint trackedPoint = ((TrackedPoint) object);

                // A point counts as unresolved when its address is null or still equals the
                // loading placeholder text.
                if (trackedPoint.getAddress() == null || trackedPoint.getAddress().equals(getString(R.string.main_activity_loading_address)))
                    trackedPoints.add(trackedPoint);
            }
        }

        return alertDialogBuilder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Get reference to shown dialog window
        Window window = getDialog().getWindow();
        // Get the current layout parameters in the window
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Change the dim on the background
        layoutParams.dimAmount = .6f;
        // Set the lay out flag
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Set the attributes in the window
        window.setAttributes(layoutParams);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Lookups start on every resume, so a point still unresolved may be requested again after
        // the dialog returns to the foreground.
        for (TrackedPoint trackedPoint : trackedPoints)
        {
            // Prepare a task to get the text representation of the current position
            GetAddressTask getAddressTask = new GetAddressTask(getActivity(), trackedPoint, this, new String[]{String.valueOf(trackedPoint.getPosition().latitude), String.valueOf(trackedPoint.getPosition().longitude)});
            // Start the task
            getAddressTask.start();
        }
    }

    /**
     * Items other than Incident are assumed to be TrackedPoint. The host activity must be a
     * HistoricActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getItemAtPosition(position) instanceof Incident)
        {
            // Show the location provided by this incident
            Incident incident = (Incident) parent.getItemAtPosition(position);
            // Center in the map the position
            ((HistoricActivity)getActivity()).goTo(new LatLng(incident.getLatitude(), incident.getLongitude()));
            // Dismiss the fragment
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
        else
        {
            TrackedPoint trackedPoint = (TrackedPoint) parent.getItemAtPosition(position);
            // Center in the map the position
            ((HistoricActivity)getActivity()).goTo(trackedPoint.getPosition());
            // Dismiss the fragment
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }

    /**
     * Update the information shown in the list.
     */
    public void update()
    {
        // The refresh is posted to the UI thread because the adapter must be notified there. Once
        // the fragment is detached, getActivity is null and there is nothing to refresh.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Update the adapter
                ((HighlightsAdapter) lvEvents.getAdapter()).notifyDataSetChanged();
            }
        });
    }
}
