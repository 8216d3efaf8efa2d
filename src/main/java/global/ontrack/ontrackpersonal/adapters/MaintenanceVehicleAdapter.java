/*
 * Supplies the three tabs of a view pager: documents, alarms and blog. The titles are resolved
 * once from the context at construction, and getItem creates a new fragment for the requested
 * position. Positions, titles and the fixed count of three must stay in the same order.
 */
package global.ontrack.ontrackpersonal.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.fragments.MaintenanceAlarmsFragment;
import global.ontrack.ontrackpersonal.fragments.MaintenanceBlogFragment;
import global.ontrack.ontrackpersonal.fragments.MaintenanceDocumentsFragment;

public class MaintenanceVehicleAdapter extends FragmentStatePagerAdapter {

    // GLOBAL variables
    private String tabtitles[];

    public MaintenanceVehicleAdapter(Context context, FragmentManager fm) {
        super(fm);
        // Fill the tab titles array
        this.tabtitles = new String[]{
                context.getString(R.string.maintenance_activity_documents),
                context.getString(R.string.maintenance_activity_alarms),
                context.getString(R.string.maintenance_activity_blog)
        };
    }

    @Override
    public Fragment getItem(int position) {
        // Documents
        if (position == 0) {
            // Position 0 is documents and 1 is alarms; every other position falls to blog.
            return new MaintenanceDocumentsFragment();
        }
        // Alarms
        else if (position == 1) {
            return new MaintenanceAlarmsFragment();
        }
        // Blog
        else {
            return new MaintenanceBlogFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the array built in the constructor, so positions outside 0 to 2 throw
        // ArrayIndexOutOfBoundsException.
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        // This must equal the number of titles and getItem branches.
        return 3;
    }
}
