/*
 * Lists the user's shared trips through SharedTripsAdapter and shows a placeholder text when there
 * are none. loadActivity builds the adapter over the user's shared-trip list and sets the
 * placeholder's visibility. reload refreshes the adapter and checks the placeholder again, so it
 * depends on loadActivity having set both fields first.
 */
package global.ontrack.ontrackpersonal.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.SharedTripsAdapter;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;

public class SharedTripsActivity extends BaseActivity {
    private ListView lvSharedTrips;
    private TextView tvNoSharedTrips;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_trips);
        this.loadActionBar();
        this.loadActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadActionBar(){
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadActivity(){
        this.lvSharedTrips =  findViewById(R.id.lv_shared_trips);
        this.lvSharedTrips.setAdapter(new SharedTripsAdapter(this, OnTrackManager.getInstance().getUser().getSharedTrips()));

        this.tvNoSharedTrips = findViewById(R.id.tv_no_shared_trips);
        // The placeholder shows only when the list is empty; INVISIBLE hides it but keeps its
        // space in the layout.
        this.tvNoSharedTrips.setVisibility(OnTrackManager.getInstance().getUser().getSharedTrips().isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Call after the shared-trip list changes; notifyDataSetChanged redraws the rows, and the
     * placeholder is checked again for an empty list.
     */
    public void reload(){
        ((SharedTripsAdapter)this.lvSharedTrips.getAdapter()).notifyDataSetChanged();
        this.tvNoSharedTrips.setVisibility(OnTrackManager.getInstance().getUser().getSharedTrips().isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }
}
