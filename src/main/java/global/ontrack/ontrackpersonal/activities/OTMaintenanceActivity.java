package global.ontrack.ontrackpersonal.activities;

import android.os.Bundle;
import android.widget.TextView;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.tasks.GetMaintenanceMessageTask;

/**
 * Shown when the back end answers that it is under maintenance, with the message of the status
 * page. It sends no request to the back end.
 */
public class OTMaintenanceActivity extends BaseActivity {

    private TextView tvMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ot_maintenance);
        getSupportActionBar().hide();
        tvMessage = findViewById(R.id.tv_message);
        // The message is fetched in the background. The layout's own text stays until showMessage
        // replaces it.
        new GetMaintenanceMessageTask(this).execute();
    }

    public void showMessage(String message) {
        tvMessage.setText(message);
    }
}
