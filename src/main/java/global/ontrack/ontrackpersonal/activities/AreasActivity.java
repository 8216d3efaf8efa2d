/*
 * Lists the signed-in user's areas and lets the user create, edit or delete them through dialogs
 * from the shared Dialogs singleton. onCreate inflates a custom action bar whose add icon opens
 * the create-area dialog, then binds an AreasAdapter to the area list taken from the user object.
 * Tapping a row asks whether to edit or delete. Edit hands the area to CreateAreaManager and
 * reopens the same create dialog; delete asks for confirmation and then runs DeleteAreaTask.
 * onResume and refreshAreas redraw the list and switch the empty-list label on or off.
 */
package global.ontrack.ontrackpersonal.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.AreasAdapter;
import global.ontrack.ontrackpersonal.entities.Area;
import global.ontrack.ontrackpersonal.managers.CreateAreaManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.DeleteAreaTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.ArrayList;

public class AreasActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lvAreas;
    private ArrayList<Area> areas;
    private TextView tvNoAreas;
    private AreasAdapter areasAdapter;
    /**
     * Tag set on the add icon so onClick can tell that icon apart from any other clicked view.
     */
    private static final String CREATE_AREA = "CREATE_AREA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areas);
        loadActionBar();
        // loadActivity must run after setContentView, because it looks up views in the
        // activity_areas layout.
        loadActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows from the current contents of the list the adapter holds each time the
        // screen comes back to the front.
        areasAdapter.notifyDataSetChanged();

        // Here the hidden label keeps its layout space (INVISIBLE), while checkAreas hides it with
        // GONE.
        if (areas.isEmpty()) {
            tvNoAreas.setVisibility(View.VISIBLE);
        } else {
            tvNoAreas.setVisibility(View.INVISIBLE);
        }
    }

    private void loadActionBar() {
        final View actionBarView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_areas_activity, null);
        final ImageView ivCreateArea = actionBarView.findViewById(R.id.iv_create_area);
        ivCreateArea.setTag(CREATE_AREA);
        ivCreateArea.setOnClickListener(this);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_areas));
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0,0);
    }

    private void loadActivity() {
        this.lvAreas = findViewById(R.id.lv_areas);
        this.lvAreas.setOnItemClickListener(this);
        this.areas = OnTrackManager.getInstance().getUser().getAreas();
        this.areasAdapter = new AreasAdapter(this, this.areas);
        this.lvAreas.setAdapter(this.areasAdapter);
        tvNoAreas = findViewById(R.id.tv_no_areas);
    }

    /**
     * Public so code outside this class can redraw the list and update the empty label after the
     * user's areas change.
     */
    public void refreshAreas() {
        ((AreasAdapter) this.lvAreas.getAdapter()).notifyDataSetChanged();
        checkAreas();
    }

    /**
     * Asks OnTrackManager for the areas again instead of reading the areas field.
     */
    private void checkAreas() {
        if (OnTrackManager.getInstance().getUser().getAreas().isEmpty()) {
            tvNoAreas.setVisibility(View.VISIBLE);
        } else {
            tvNoAreas.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only the add icon carries a tag in this activity, and only the CREATE_AREA tag opens the
        // dialog.
        if (view.getTag().toString().equals(CREATE_AREA)) {
            Dialogs.getInstance().showAddAreaTypeNameDialog(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        final Area area = (Area) adapterView.getItemAtPosition(position);

        // Dialogs holds a single listener, so it must be set before the dialog is shown. The
        // accept button (Edit) delivers true and the cancel button (Delete) delivers false.
        Dialogs.getInstance().setListener(option -> {
            if (option) {
                CreateAreaManager.getInstance().setArea(area);
                Dialogs.getInstance().showAddAreaTypeNameDialog(AreasActivity.this);
            } else {
                // Replaces the edit-or-delete listener with a confirm listener before the second
                // dialog opens, so the answer to that dialog reaches this branch.
                Dialogs.getInstance().setListener(deleteConfirmed -> {
                    if (deleteConfirmed) {
                        // Sends the endpoint path, the parameter name and the area id as strings;
                        // an area with id 42 sends "42".
                        new DeleteAreaTask(AreasActivity.this, area).execute("ws/api/web/v1/w-s-fence/delete-area", "id_area", String.valueOf(area.getId()));
                    }
                });
                Dialogs.getInstance().showAcceptCancelDialog(AreasActivity.this, getString(R.string.ontrack_says), getString(R.string.areas_activity_delete_area_confirm_message), getString(R.string.delete), getString(R.string.cancel), true);
            }
        });
        Dialogs.getInstance().showAcceptCancelDialog(AreasActivity.this, getString(R.string.ontrack_says), getString(R.string.areas_activity_delete_or_edit_area), getString(R.string.edit), getString(R.string.delete), true);
    }
}
