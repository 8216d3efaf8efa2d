/*
 * Presents a single-choice list dialog whose contents depend on an integer kind. newInstance puts
 * that kind in the fragment arguments, and onCreateDialog reads it back. Document types come from
 * the OnTrackManager cache; when that cache is null, GetDocumentTypesTask is started and given
 * this fragment. Alarm types and condition codes are fixed lists wrapped in a
 * MaintenanceElementsAdapter. onStart dims the screen behind the dialog, and a tap reads the item
 * at the tapped position for the current kind and then closes the dialog through the Dialogs
 * helper.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.MaintenanceElementsAdapter;
import global.ontrack.ontrackpersonal.entities.DocumentType;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.GetDocumentTypesTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice elements dialog fragment
 */
public class MaintenanceElementsDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * onCreateDialog assigns this list before anything else uses it, so setDocumentTypes works
     * only after the dialog has been created.
     */
    private ListView lvElements;
    /**
     * A copy of the TYPE argument. onCreateDialog reads it, and onItemClick uses it to decide how
     * to cast the tapped item.
     */
    private int type;

    /**
     * These are the kinds that newInstance accepts and that both onCreateDialog and onItemClick
     * test against. DOCUMENT_TYPE also serves as the adapter mode in setDocumentTypes.
     */
    public static final int DOCUMENT_TYPE = 0;
    public static final int MAINTENANCE_ALARM_TYPE = 1;
    public static final int CONDITION_TYPE = 2;
    public static final int NUMERIC_OPERATOR = 3;
    public static final int DATE_OPERATOR = 4;

    /**
     * Extras tag
     */
    private static final String TYPE = "TYPE";

    /**
     * Constructor
     */
    public MaintenanceElementsDialogFragment() {
    }

    /**
     * Create the fragment with initial data
     * @param type Type of elements
     * @return Fragment
     */
    public static MaintenanceElementsDialogFragment newInstance(int type) {
        // The kind goes into the arguments Bundle rather than a constructor parameter, so the
        // framework can restore it when it recreates the fragment through the empty constructor.
        MaintenanceElementsDialogFragment fragment = new MaintenanceElementsDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        View view;
        TextView tvTitle;
        TextView tvInformation;
        ArrayList<String> maintenanceAlarmTypes;
        ArrayList<Integer> conditionTypes;
        List<Integer> operatorTypes;

        // This needs the arguments set by newInstance; without them getArguments() returns null.
        type = getArguments().getInt(TYPE);
        builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        // The view is inflated with a null parent because the AlertDialog supplies the container
        // once the view is passed to the builder.
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_maintenance_elements, null);
        builder.setView(view);
        tvTitle = view.findViewById(R.id.tv_title);
        tvInformation = view.findViewById(R.id.tv_information);
        lvElements = view.findViewById(R.id.lv_elements);
        // The listener is attached before any adapter is set, so it is already in place whether
        // the list is filled now or later by setDocumentTypes.
        lvElements.setOnItemClickListener(this);

        if (type == DOCUMENT_TYPE) {
            tvTitle.setText(getString(R.string.new_document_activity_document_type));
            tvInformation.setText(getString(R.string.new_document_activity_select_document_type));

            // Only a null cache starts a fetch. Any non-null list, even an empty one, is shown
            // directly through setDocumentTypes.
            if (OnTrackManager.getInstance().getDocumentTypes() == null) {
                new GetDocumentTypesTask(getActivity(), this).execute("ws/api/web/v1/document-type");
            }
            else {
                setDocumentTypes();
            }
        }
        else if (type == MAINTENANCE_ALARM_TYPE) {
            tvTitle.setText(getString(R.string.new_maintenance_alarm_activity_alarm_type));
            tvInformation.setText(getString(R.string.new_maintenance_alarm_activity_select_alarm_type));
            // The alarm type codes are fixed strings, and the adapter receives this dialog's own
            // type, 1, as its mode.
            maintenanceAlarmTypes = new ArrayList<>();
            maintenanceAlarmTypes.add("VM-TC");
            maintenanceAlarmTypes.add("VM-OC");
            maintenanceAlarmTypes.add("VM-DE");
            maintenanceAlarmTypes.add("VM-PR");
            maintenanceAlarmTypes.add("VM-TR");
            maintenanceAlarmTypes.add("VM-TMR");
            lvElements.setAdapter(new MaintenanceElementsAdapter(getActivity(), maintenanceAlarmTypes, type));
        }
        else if (type == CONDITION_TYPE) {
            tvTitle.setText(getString(R.string.new_maintenance_alarm_activity_condition_type));
            tvInformation.setText(getString(R.string.new_maintenance_alarm_activity_select_condition_type));
            // The condition codes are the adapter's alarm modes: mileage, date and recurrent.
            conditionTypes = new ArrayList<>();
            conditionTypes.add(0);
            conditionTypes.add(1);
            conditionTypes.add(2);
            lvElements.setAdapter(new MaintenanceElementsAdapter(getActivity(), conditionTypes, MaintenanceElementsAdapter.ALARM_MODES));
        }
        else if (type == NUMERIC_OPERATOR) {
            tvTitle.setText(getString(R.string.new_maintenance_alarm_activity_operator));
            tvInformation.setText(getString(R.string.new_maintenance_alarm_activity_select_operator));
            operatorTypes = new ArrayList<>();
            operatorTypes.add(0);
            operatorTypes.add(1);
            operatorTypes.add(2);
            operatorTypes.add(3);
            operatorTypes.add(4);
        }
        else if (type == DATE_OPERATOR) {
            tvTitle.setText(getString(R.string.new_maintenance_alarm_activity_operator));
            tvInformation.setText(getString(R.string.new_maintenance_alarm_activity_select_operator));
            operatorTypes = new ArrayList<>();
            operatorTypes.add(0);
            operatorTypes.add(1);
            operatorTypes.add(2);
            operatorTypes.add(3);
            operatorTypes.add(4);
        }
        // For a kind outside 0 to 4, the title and information views keep their inflated text and
        // the list has no adapter, so it shows no rows.
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // dimAmount ranges from 0 (no dimming) to 1 (fully dark), so 0.6 darkens what lies behind
        // the dialog by 60%. The amount takes effect only when FLAG_DIM_BEHIND is set.
        windowParams.dimAmount = 0.6f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    /**
     * Set the document types in list
     */
    public void setDocumentTypes() {
        // The types are read from the cache again instead of being taken as a parameter, so both
        // the cache and lvElements must already be set when this runs.
        lvElements.setAdapter(new MaintenanceElementsAdapter(getActivity(), OnTrackManager.getInstance().getDocumentTypes(), DOCUMENT_TYPE));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DocumentType documentType;
        String maintenanceAlarmType;
        int condition;
        int operator;

        // Each branch's cast has to match what the adapter holds: DocumentType, String, or Integer
        // unboxed to int. A mismatch throws ClassCastException.
        if (type == DOCUMENT_TYPE) {
            documentType = (DocumentType) parent.getItemAtPosition(position);
        }
        else if (type == MAINTENANCE_ALARM_TYPE) {
            maintenanceAlarmType = (String) parent.getItemAtPosition(position);
        }
        else if (type == CONDITION_TYPE) {
            condition = (int) parent.getItemAtPosition(position);
        }
        else if (type == NUMERIC_OPERATOR) {
            operator = (int) parent.getItemAtPosition(position);
        }
        else if (type == DATE_OPERATOR) {
            operator = (int) parent.getItemAtPosition(position);
        }
        // Every tap ends here whatever the kind, so the dialog always closes after a single
        // choice.
        Dialogs.getInstance().dismissDialog(getActivity(), this);
    }
}
