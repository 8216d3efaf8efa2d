package global.ontrack.ontrackpersonal.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.MaintenanceVehicleAdapter;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.Collections;

/**
 * The current vehicle's documents, alarms and logbook in three tabs, and the control that opens
 * the create menu. The maintenance tasks call the reload methods after a change.
 */
public class VehicleMaintenanceActivity extends BaseActivity {

    private ViewPager vpMaintenance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_maintenance);

        Vehicle vehicle = DeviceSessionManager.getInstance().getCurrentVehicle();
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Title reads "alias (plate)", e.g. "Car (ABC123)".
        getSupportActionBar().setTitle(vehicle.getAlias() + " (" + vehicle.getPlate() + ")");

        vpMaintenance = findViewById(R.id.vp_maintenance);
        vpMaintenance.setAdapter(new MaintenanceVehicleAdapter(this, getSupportFragmentManager()));
        findViewById(R.id.b_add).setOnClickListener(view -> Dialogs.getInstance().showCreateMaintenanceDialog(this));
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
     * The indices 0, 1 and 2 are the page positions of documents, alarms and logbook.
     */
    public void reloadDocuments() {
        showTab(0);
    }

    public void reloadAlarms() {
        showTab(1);
    }

    public void reloadBookEntries() {
        // New entries are appended; the profile load keeps the logbook sorted.
        Collections.sort(DeviceSessionManager.getInstance().getCurrentVehicle().getBlog());
        showTab(2);
    }

    /**
     * The pages decide their empty text only when created, so they are made anew.
     */
    private void showTab(int position) {
        vpMaintenance.setAdapter(new MaintenanceVehicleAdapter(this, getSupportFragmentManager()));
        // Set after the new adapter, which otherwise opens on the first page.
        vpMaintenance.setCurrentItem(position);
    }
}
