/*
 * Shows the devices held by OnTrackManager in a list with an up button, and lets other code remove
 * a device by id and redraw the list. Extending BaseActivity adds the notification banners, the
 * connectivity overlay and the foreground-time tracking.
 */
package global.ontrack.ontrackpersonal.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.DevicesAdapter;
import global.ontrack.ontrackpersonal.entities.Device;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;

public class DevicesActivity extends BaseActivity {

    private ListView lvDevices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        loadActionBar();
        loadActivity();
    }

    private void loadActionBar() {
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void loadActivity() {
        this.lvDevices = findViewById(R.id.lv_devices);
        // The adapter is built on the list returned by getDevices(); removeDevice changes the list
        // from the same call before redrawing.
        this.lvDevices.setAdapter(new DevicesAdapter(this, OnTrackManager.getInstance().getDevices()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the first device whose id equals the argument. Breaking right after the removal
     * stops the for-each from going on over a list it just changed, and any later duplicates stay.
     * An unknown id leaves the list unchanged and only redraws it.
     */
    public void removeDevice(String id) {
        for (Device device : OnTrackManager.getInstance().getDevices()) {
            if (device.getId().equals(id)) {
                OnTrackManager.getInstance().getDevices().remove(device);
                break;
            }
        }
        ((DevicesAdapter) this.lvDevices.getAdapter()).notifyDataSetChanged();
    }
}
