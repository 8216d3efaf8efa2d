/*
 * Serves three kinds of single-choice lists from one adapter, chosen by a type fixed at
 * construction. The elements are DocumentType objects, alarm abbreviation strings or alarm mode
 * integers. Each row shows one title and a gray background when it matches the current selection.
 * For documents, the selection is the entity's own selected flag. For alarm types and modes, it is
 * OnTrackManager's current maintenance alarm. getView casts every element to the type's element
 * class, so the list contents must match the chosen type.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.DocumentType;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;

import java.util.ArrayList;

public class MaintenanceElementsAdapter extends BaseAdapter {

    // CONSTANT variables
    public static final int DOCUMENT_TYPES = 0;
    /**
     * These three values choose the element class getView expects. Any other type matches no
     * branch, so getView sets neither text nor background.
     */
    public static final int ALARM_TYPES = 1;
    public static final int ALARM_MODES = 2;

    // GLOBAL variables
    private ArrayList objects;
    private LayoutInflater inflater;
    // Context
    private Context context;
    // Type
    private int type;

    public MaintenanceElementsAdapter(Context context, ArrayList objects, int type) {
        this.context = context;
        this.objects = objects;
        // The type is fixed for the adapter's lifetime.
        this.type = type;
        // LayoutInflater
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder {
        public TextView tvElementTitle;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            // LayoutInflater
            view = inflater.inflate(R.layout.maintenance_element_row, viewGroup, false);
            // Fill the view
            holder.tvElementTitle = view.findViewById(R.id.tv_element_title);
            // Set tag
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (type == DOCUMENT_TYPES) {
            DocumentType document = (DocumentType) objects.get(i);
            holder.tvElementTitle.setText(document.getName());
            // Both branches set the background, so a recycled row never keeps the highlight of the
            // row it showed before.
            if (document.isSelected()) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_background));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }
        } else if (type == ALARM_TYPES) {
            String abbreviation = (String) objects.get(i);
            // Elements here are abbreviation strings, titled through OnTrackManager.
            holder.tvElementTitle.setText(OnTrackManager.getInstance().getMaintenanceAlarmTitleByAbbreviation(abbreviation, context));
            // getCurrentMaintenanceAlarm must return an alarm. A null abbreviation on it means
            // nothing is chosen yet, so every row stays transparent. Otherwise, only the row with
            // an exactly equal string is highlighted.
            if (OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getAbbreviation() != null) {
                if (OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getAbbreviation().equals(abbreviation)) {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_background));
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                }
            } else {
                view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }
        } else if (type == ALARM_MODES) {
            // Elements must be Integer, since they are unboxed to int here.
            int mode = (int) objects.get(i);
            // Mode mileage
            String modeString = "";
            // The mapping is 0 to mileage, 1 to date, and any other value to recurrent.
            if (mode == 0) {
                modeString = context.getString(R.string.select_alarm_mode_dialog_fragment_mileage);
            }
            // Mode date
            else if (mode == 1) {
                modeString = context.getString(R.string.select_alarm_mode_dialog_fragment_date);
            }
            // Mode recurrent
            else {
                modeString = context.getString(R.string.select_alarm_mode_dialog_fragment_recurrent);
            }
            holder.tvElementTitle.setText(modeString);
            // A mode of -1 means none is chosen. For example, if the current mode is 1, only the
            // row holding 1 (the date row) turns gray.
            if (OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getMode() != -1) {
                if (OnTrackManager.getInstance().getCurrentMaintenanceAlarm().getMode() == mode) {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_background));
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                }
            } else {
                view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }
        }

        return view;
    }
}
