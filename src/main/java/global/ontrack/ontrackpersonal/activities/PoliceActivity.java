/*
 * Police contact screen with a phone label that places a direct call and a button that opens an
 * external web page. On creation, if CALL_PHONE is missing, an explanatory dialog is shown, and
 * its accept action triggers the system permission request.
 */
package global.ontrack.ontrackpersonal.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.ApplicationManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class PoliceActivity extends BaseActivity
{
    /**
     * Request code sent with the CALL_PHONE permission request.
     */
    public final static int MAKE_CALLS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police);

        loadActionBar();
        loadActivity();

        if (!ApplicationManager.hasPermission(Manifest.permission.CALL_PHONE))
        {
            // The listener is registered on the shared Dialogs instance before the dialog that
            // uses it is shown.
            Dialogs.getInstance().setListener((view) -> ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE}, MAKE_CALLS));
            Dialogs.getInstance().showAcceptDialogWithEvent(this, getString(R.string.ontrack_says), getString(R.string.police_activity_permission_make_calls), getString(R.string.accept), false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadActionBar()
    {
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorSub));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadActivity()
    {
        TextView tvPhone = findViewById(R.id.tv_phone);
        tvPhone.setOnClickListener((view) ->
        {
            // ACTION_CALL dials without asking the user and needs CALL_PHONE, so without the
            // permission a tap does nothing.
            if (ApplicationManager.hasPermission(Manifest.permission.CALL_PHONE))
            {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:3202457869"));
                startActivity(intent);
            }
        });

        Button bMoreInfo = findViewById(R.id.b_more_info);
        bMoreInfo.setOnClickListener((view) ->
        {
            // ACTION_VIEW hands the page to whichever app handles web links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.policia.gov.co/transito-transporte/ristra")));
        });
    }
}
