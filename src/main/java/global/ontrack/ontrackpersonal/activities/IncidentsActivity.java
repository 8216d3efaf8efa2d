/*
 * Lists one day's incidents for the current vehicle and narrows them as the user types. setDate
 * shows the day and starts GetIncidentsTask with the tracker's IMEI and that day's bounds. refresh
 * re-sorts the incident list owned by the OnTrackManager user, reapplies the current search text
 * and shows or hides the empty notice. The adapter and refresh read that one shared list, so
 * nothing is copied between them.
 */
package global.ontrack.ontrackpersonal.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.IncidentsAdapter;
import global.ontrack.ontrackpersonal.fragments.SelectDateTimeDialogFragment;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.GetIncidentsTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.Collections;

import org.joda.time.DateTime;

/**
 * A day's incidents of the current vehicle, with a search box that filters them.
 */
public class IncidentsActivity extends BaseActivity implements TextWatcher {

    /**
     * Filters the shared list; refresh and each keystroke both run its filter.
     */
    private IncidentsAdapter adapter;
    private EditText etSearch;
    private TextView tvDate;
    private TextView tvNoIncidents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidents);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_incidents));

        // The rows show whatever the adapter's filter last published, not always the whole list.
        ListView lvIncidents = findViewById(R.id.lv_incidents);
        // The adapter holds the user's own list, which GetIncidentsTask refills in place.
        adapter = new IncidentsAdapter(this, OnTrackManager.getInstance().getUser().getIncidents());
        lvIncidents.setAdapter(adapter);

        etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);

        tvDate = findViewById(R.id.tv_date);
        // Tapping the date opens the shared date and time picker in its incidents mode.
        tvDate.setOnClickListener(view -> Dialogs.getInstance().showSelectDateTimeDialog(this, SelectDateTimeDialogFragment.INCIDENTS));
        tvNoIncidents = findViewById(R.id.tv_no_incidents);

        // The screen starts on today.
        setDate(DateTime.now());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the incidents of the given day (device zone); the bounds are sent in UTC, as the
     * server's dates are.
     */
    public void setDate(DateTime date) {
        tvDate.setText(Operations.parseDateDateFormatUserFriendly(date));
        // Midnight of the chosen day, in the zone carried by the given DateTime.
        DateTime start = date.withTimeAtStartOfDay();
        // The offset is milliseconds divided by 60000, so minutes: a zone five hours behind UTC
        // gives -18000000 / 60000 = -300. The end is the start plus one day minus one second, the
        // day's 23:59:59 local. Both bounds are then moved to UTC, so for that zone the day runs
        // from 05:00:00 to 04:59:59 the next day.
        new GetIncidentsTask(this).execute("ws/api/web/v1/w-s-events/get-incidents-mobile",
                "filter", DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getImei(),
                "timezone_offset", String.valueOf(start.getZone().getOffset(start) / 60000),
                "start_date", Operations.parseDateFormat(start.withZone(Operations.UTC_TIME_ZONE)),
                "end_date", Operations.parseDateFormat(start.plusDays(1).minusSeconds(1).withZone(Operations.UTC_TIME_ZONE)));
    }

    public void refresh() {
        // Sorts by the incidents' natural order, in place, so the adapter sees the new order too.
        Collections.sort(OnTrackManager.getInstance().getUser().getIncidents());
        // Filtering again rebuilds the shown rows from the new list.
        adapter.getFilter().filter(etSearch.getText());
        // The notice follows the whole day's list, not the rows the search leaves, so a search
        // with no matches shows an empty list without the notice.
        tvNoIncidents.setVisibility(OnTrackManager.getInstance().getUser().getIncidents().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Required by TextWatcher; only onTextChanged acts on edits.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Android filters run off the main thread and a new request cancels pending ones, so fast
        // typing ends with the result for the latest text.
        adapter.getFilter().filter(charSequence);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
