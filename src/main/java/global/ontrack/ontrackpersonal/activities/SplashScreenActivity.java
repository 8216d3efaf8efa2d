/*
 * Start-up screen that either resumes a saved session or sends the user to login. onCreate resets
 * the manager, checks Google Play services and, after a fixed delay, loads if there is internet or
 * shows a connection error. load restores the saved session token, sends the stored weekly usage
 * histogram when the week has changed, uploads the Firebase token if it hasn't been sent yet and
 * requests the user profile. With no saved token it opens LoginActivity instead. The loading flag
 * lets only one load run until tryAgain clears it.
 */
package global.ontrack.ontrackpersonal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.PusherManager;
import global.ontrack.ontrackpersonal.parameters.GeneralParameters;
import global.ontrack.ontrackpersonal.tasks.LoadUserInformationTask;
import global.ontrack.ontrackpersonal.tasks.LogoutTask;
import global.ontrack.ontrackpersonal.tasks.SendHistogramTask;
import global.ontrack.ontrackpersonal.tasks.UpdateDeviceTokenTask;

import org.joda.time.DateTime;

public class SplashScreenActivity extends BaseActivity {

    private static final String TRY_AGAIN = "TRY_AGAIN";
    private Button bTryAgain,bLogout;
    private TextView tvMessage;
    /**
     * Set by the first load call and cleared only in tryAgain, so repeated triggers such as
     * checkInternetAccess can't start a second load.
     */
    private boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getInstance is called before super.onCreate so the manager exists before the base
        // activity's onCreate runs.
        OnTrackManager.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getSupportActionBar().hide();

        bLogout = findViewById(R.id.b_logout);
        bLogout.setOnClickListener(view -> logout());

        bTryAgain = findViewById(R.id.b_try_again);
        bTryAgain.setTag(TRY_AGAIN);
        bTryAgain.setOnClickListener(view -> tryAgain());

        tvMessage = findViewById(R.id.tv_message);

        OnTrackManager.getInstance().reset();

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(this);
        // When Play services is unavailable, nothing more loads: a problem the user can resolve
        // shows the system dialog, and any other leaves the splash as it is.
        if (resultCode != ConnectionResult.SUCCESS) {
            if(api.isUserResolvableError(resultCode)) {
                api.getErrorDialog(this, resultCode, 2404).show();
            }
        } else {
            new Handler().postDelayed(()-> {
                if(hasInternet())
                    load();
                else
                    setError(getString(R.string.splash_screen_activity_connection_error));
            },GeneralParameters.SPLASH_SCREEN_TIME_OUT);
        }
    }

    public void setError(String error){
        runOnUiThread(()->{
            // Errors are compared by their displayed text: only time-out and internal errors offer
            // logout, while a connection error offers only retry. Wrapped in runOnUiThread so
            // background tasks can call it.
            if(error.equals(getString(R.string.splash_screen_activity_connection_time_out)) ||
                    error.equals(getString(R.string.splash_screen_activity_internal_error)))
                bLogout.setVisibility(View.VISIBLE);
            bTryAgain.setVisibility(View.VISIBLE);
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(error);
        });
    }
    private void load(){
        if(!this.loading) {
            this.loading = true;
            PusherManager.getInstance().reset();
            // Has session saved
            if (OnTrackManager.getInstance().hasSharedPreference("SESSION_TOKEN")) {
                OnTrackManager.getInstance().setSessionToken(OnTrackManager.getInstance().getSharedPreference("SESSION_TOKEN"));
                // The histogram is sent when the week of year has changed since the last one saved.

                DateTime currentDate = DateTime.now();
                // Example: a saved week of 52 and a current week of 2 differ, and 52 > 2, so the
                // year sent is the current weekyear minus one. Stored seconds are divided by 60
                // with truncation, so 150 seconds is sent as 2 minutes.
                int currentWeekOfYear = currentDate.getWeekOfWeekyear();

                // Check if the week of year is saved
                if (OnTrackManager.getInstance().hasSharedPreference("WEEK_OF_YEAR")) {
                    // Sends the stored totals for the saved week with its year: a saved week later
                    // than the current one belongs to the year before.
                    if (OnTrackManager.getInstance().getSharedPreferenceInt("WEEK_OF_YEAR") != currentWeekOfYear) {
                        // The current week of year has changed since the last that has been saved.
                        // send histogram to server
                        new SendHistogramTask(SplashScreenActivity.this).execute("ws/api/web/v1/histogram/add-histogram",
                                "year", String.valueOf(currentDate.getWeekyear() - (OnTrackManager.getInstance().getSharedPreferenceInt("WEEK_OF_YEAR") > currentWeekOfYear ? 1 : 0)),
                                "week_of_year", String.valueOf(OnTrackManager.getInstance().getSharedPreferenceInt("WEEK_OF_YEAR")),
                                "monday_minutes", String.valueOf(OnTrackManager.getInstance().getSharedPreferenceInt("MONDAY_SECONDS") / 60),
                                "tuesday_minutes", String.valueOf(OnTrackManager.getInstance().getSharedPreferenceInt("TUESDAY_SECONDS") / 60),
                                "wednesday_minutes", String.valueOf(OnTrackManager.getInstance().getSharedPreferenceInt("WEDNESDAY_SECONDS") / 60),
                                "thursday_minutes", String.valueOf(OnTrackManager.getInstance().getSharedPreferenceInt("THURSDAY_SECONDS") / 60),
                                "friday_minutes", String.valueOf(OnTrackManager.getInstance().getSharedPreferenceInt("FRIDAY_SECONDS") / 60),
                                "saturday_minutes", String.valueOf(OnTrackManager.getInstance().getSharedPreferenceInt("SATURDAY_SECONDS") / 60),
                                "sunday_minutes", String.valueOf(OnTrackManager.getInstance().getSharedPreferenceInt("SUNDAY_SECONDS") / 60));
                    }
                } else {
                    // Save the current week of year.
                    OnTrackManager.getInstance().setSharedPreference("WEEK_OF_YEAR", currentWeekOfYear);
                }

                // Update the notification token when it has not been sent yet
                if(!OnTrackManager.getInstance().getSharedPreferenceBoolean("FIREBASE")) {
                    // The token is sent only when the lookup succeeds and returns a non-null,
                    // non-empty string; otherwise nothing is sent here.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String token = task.getResult();
                            if (token != null && !token.equals(""))
                                // Update server token
                                new UpdateDeviceTokenTask(this, token)
                                        .execute("ws/api/web/v1/w-s-profile/firebase-token", "token", token);
                        }
                    });
                }

                String userLogin = OnTrackManager.getInstance().getSharedPreference("USER_LOGIN");
                // Crash reports are tagged with the saved login value.
                FirebaseCrashlytics.getInstance().setUserId(userLogin);
                // The profile request carries a fixed app version string.
                new LoadUserInformationTask(this).execute("ws/api/web/v1/personal-driver/profile",
                        "app_version", "2.0.1");
            }
            else {
                Intent appIntent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                startActivity(appIntent);
                // finish removes the splash, so going back from login doesn't return to it.
                finish();
            }
        }
    }


    /**
     * Overrides the BaseActivity hook and loads when internet is available; once a load has
     * started, the loading flag turns this into a no-op.
     */
    @Override
    public void checkInternetAccess() {
        if(hasInternet())
            load();
    }

    private void tryAgain(){
        if(hasInternet()) {
            // Clearing the flag is what lets load run again after a failure; without internet
            // nothing changes.
            this.loading = false;
            load();
        }
    }

    private void logout(){
        // Sends the current session token to the same logout endpoint that the settings screen
        // uses.
        new LogoutTask(this).execute("ws/api/web/v1/w-s-authentication/logout",
                "token", OnTrackManager.getInstance().getSessionToken());
    }
}
