/*
 * Base activity that gives every screen in-app notification banners, a blocking no-connection
 * overlay, per-weekday tracking of time in the foreground, and a fire-and-forget analytics call.
 * onCreate either wires a logout receiver and sets up the image loader, or restarts the whole app
 * when OnTrackManager has no instance. While resumed, the activity is OnTrackManager's listener
 * and a Timer checks connectivity every 5 seconds. onPause undoes this and adds the visible time
 * to the stored weekday counter. Banners are shown one at a time: extra ones wait in a FIFO list
 * that drains after each banner is removed.
 */
package global.ontrack.ontrackpersonal.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.entities.ShowableNotification;
import global.ontrack.ontrackpersonal.interfaces.ApiAnalyticsInterface;
import global.ontrack.ontrackpersonal.listeners.OnTrackListener;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.RetrofitManager;
import global.ontrack.ontrackpersonal.parameters.GeneralParameters;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity implements OnTrackListener {

    /**
     * True while a banner is attached. showNotification queues new banners instead of stacking
     * them while this is set.
     */
    private boolean showingNotification;
    /**
     * FIFO queue of banners waiting their turn; it is created only when OnTrackManager had an
     * instance at onCreate.
     */
    private ArrayList<ShowableNotification> pendingNotifications;
    /**
     * Set in onDestroy, so code that finishes its work later can check before touching this
     * activity.
     */
    private boolean activityDestroyed;
    /**
     * Non-null exactly while the no-connection overlay is attached; checkInternetAccess uses it to
     * avoid adding a second overlay or removing one that isn't there.
     */
    private LinearLayout llInternetContainer;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Wall-clock time of the last onResume, used by onPause to measure time in the foreground.
     */
    private long start;
    private Timer internetTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a manager instance the app state is missing, so the else branch relaunches the
        // app from its launcher activity.
        if (OnTrackManager.getPureInstance() != null) {
            this.pendingNotifications = new ArrayList<>();

            this.broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // A local "event_logout" broadcast closes every activity that registered this
                    // receiver.
                    finish();
                }
            };

            LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, new IntentFilter("event_logout"));

            // Initialize imageLoader.
            final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).build();

            final ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(displayImageOptions).build();

            // Memory and disk caching become the default for every image this loader displays.
            ImageLoader.getInstance().init(imageLoaderConfiguration);
        } else {
            final PackageManager packageManager = getPackageManager();
            final Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
            final ComponentName componentName = intent.getComponent();
            // makeRestartActivityTask builds an intent that clears the task and starts the
            // launcher activity as its root; System.exit then ends this process so the new launch
            // starts fresh.
            final Intent restartIntent = Intent.makeRestartActivityTask(componentName);
            startActivity(restartIntent);
            System.exit(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted in the system tray as soon as a screen is
        // visible.
        notificationManager.cancelAll();

        // Makes this activity the receiver of onNewNotification calls until onPause clears it.
        OnTrackManager.getInstance().setOnTrackListener(this);

        if (this.internetTimer != null) {
            // Stops any timer left from an earlier resume so two connectivity polls never run at
            // once; a cancelled Timer cannot be scheduled again, so a new one is made.
            this.internetTimer.cancel();
        }

        this.internetTimer = new Timer();
        this.internetTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, but checkInternetAccess changes
                // views, so it is moved to the UI thread.
                BaseActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        checkInternetAccess();
                    }
                });
            }
        }, 5000, 5000);
        // Marks the app as in the foreground; onPause sets it back to false.
        OnTrackManager.getInstance().setRunning(true);
        this.start = System.currentTimeMillis();
        // A zero value skips the check. Otherwise, when the time since the stored load exceeds
        // RELOAD_CACO_TIMEOUT, the app is relaunched the same way as in onCreate.
        if (OnTrackManager.getInstance().getLastCACOLoad() != 0 && DateTime.now().getMillis() - OnTrackManager.getInstance().getLastCACOLoad() > GeneralParameters.RELOAD_CACO_TIMEOUT) {
            // Ha pasado mas de una hora.
            final PackageManager packageManager = getPackageManager();
            final Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
            final ComponentName componentName = intent.getComponent();
            final Intent restartIntent = Intent.makeRestartActivityTask(componentName);
            startActivity(restartIntent);
            System.exit(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.internetTimer != null) {
            this.internetTimer.cancel();
        }

        // Detached so notifications arriving while this screen is not visible are not sent to it.
        OnTrackManager.getInstance().setOnTrackListener(null);
        OnTrackManager.getInstance().setRunning(false);

        // Time since onResume, truncated to whole seconds: 2999 ms counts as 2 seconds.
        final int timeSpentOnMillis = (int) (System.currentTimeMillis() - this.start);
        final int timeSpentOnSeconds = timeSpentOnMillis / 1000;

        DateTime now = DateTime.now();

        // Joda's getDayOfWeek numbers days ISO-style from 1 (Monday) to 7 (Sunday), so each branch
        // adds to exactly one stored counter. Example: WEDNESDAY_SECONDS at 120 plus 45 seconds on
        // a Wednesday is stored as 165.
        if (now.getDayOfWeek() == 1) {
            // Lunes.
            int SECONDS = OnTrackManager.getInstance().getSharedPreferenceInt("MONDAY_SECONDS") + timeSpentOnSeconds;
            OnTrackManager.getInstance().setSharedPreference("MONDAY_SECONDS", SECONDS);
        } else if (now.getDayOfWeek() == 2) {
            // Martes.
            int SECONDS = OnTrackManager.getInstance().getSharedPreferenceInt("TUESDAY_SECONDS") + timeSpentOnSeconds;
            OnTrackManager.getInstance().setSharedPreference("TUESDAY_SECONDS", SECONDS);
        } else if (now.getDayOfWeek() == 3) {
            // Miercoles.
            int SECONDS = OnTrackManager.getInstance().getSharedPreferenceInt("WEDNESDAY_SECONDS") + timeSpentOnSeconds;
            OnTrackManager.getInstance().setSharedPreference("WEDNESDAY_SECONDS", SECONDS);
        } else if (now.getDayOfWeek() == 4) {
            // Jueves.
            int SECONDS = OnTrackManager.getInstance().getSharedPreferenceInt("THURSDAY_SECONDS") + timeSpentOnSeconds;
            OnTrackManager.getInstance().setSharedPreference("THURSDAY_SECONDS", SECONDS);
        } else if (now.getDayOfWeek() == 5) {
            // Viernes.
            int SECONDS = OnTrackManager.getInstance().getSharedPreferenceInt("FRIDAY_SECONDS") + timeSpentOnSeconds;
            OnTrackManager.getInstance().setSharedPreference("FRIDAY_SECONDS", SECONDS);
        } else if (now.getDayOfWeek() == 6) {
            // Sabado.
            int SECONDS = OnTrackManager.getInstance().getSharedPreferenceInt("SATURDAY_SECONDS") + timeSpentOnSeconds;
            OnTrackManager.getInstance().setSharedPreference("SATURDAY_SECONDS", SECONDS);
        } else if (now.getDayOfWeek() == 7) {
            // Domingo.
            int SECONDS = OnTrackManager.getInstance().getSharedPreferenceInt("SUNDAY_SECONDS") + timeSpentOnSeconds;
            OnTrackManager.getInstance().setSharedPreference("SUNDAY_SECONDS", SECONDS);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the logout receiver registered in onCreate so the destroyed activity is not
        // kept by LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
        super.onDestroy();
        this.activityDestroyed = true;
    }

    public boolean isActivityDestroyed() {
        return this.activityDestroyed;
    }

    /**
     * Shows a banner over the current content for a fixed time, or queues it if one is already
     * showing. The caller must pass a notification whose inner notification is non-null, since its
     * abbreviation is read right away.
     */
    public void showNotification(final ShowableNotification notification) {
        if (!showingNotification) {
            showingNotification = true;

            String notificationAbbreviation = notification.getNotification().getAbbreviation();
            // Abbreviations that match neither group keep colour 0, which is fully transparent in
            // ARGB, so the banner has no background.
            int backgroundColor = 0;

            if (notificationAbbreviation.equals("FA-AFO") || notificationAbbreviation.equals("PP-VA") || notificationAbbreviation.startsWith("AL") || notificationAbbreviation.equals("VFA-VAFO")) {
                backgroundColor = ContextCompat.getColor(this, R.color.colorHighlight);
            } else if (notificationAbbreviation.equals("CH-M") || notificationAbbreviation.equals("FA-AFI")) {
                backgroundColor = ContextCompat.getColor(this, R.color.colorSecondary);
            }

            // Only notifications marked with sound play the tone and vibrate; they also stay on
            // screen for NOTIFICATION_DURATION_TIME instead of 1000 ms.
            if (notification.getSound()) {
                // Play new notification sound, releasing the player once it is done.
                MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.new_notification);
                // Releases the MediaPlayer once the tone ends, because each banner creates a new
                // one.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
                final Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(GeneralParameters.NOTIFICATION_VIBRATION_TIME);
            }

            final LinearLayout llContainer = new LinearLayout(this);
            llContainer.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // addContentView lays the banner over the existing layout instead of replacing it.
            this.addContentView(llContainer, layoutParams);

            final LinearLayout content = new LinearLayout(this);
            content.setBackgroundColor(backgroundColor);
            content.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llContainer.addView(content, contentLayoutParams);

            final TextView tvTitle = new TextView(this);
            tvTitle.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            // getDimension returns pixels; dividing by density turns them back into the dp number,
            // which setTextSize reads as sp. A 16dp size on a density-3 screen gives 48 / 3 = 16.
            tvTitle.setTextSize((int) (getResources().getDimension(R.dimen.base_activity_tv_title_text_size) / getResources().getDisplayMetrics().density));
            tvTitle.setText(notification.getTitle());
            final LinearLayout.LayoutParams tvTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so here the dp number from the division is applied as
            // pixels: a 16dp margin on a density-3 screen becomes 16 px.
            tvTitleLayoutParams.setMargins(
                    (int) (getResources().getDimension(R.dimen.base_activity_tv_title_margin_left) / getResources().getDisplayMetrics().density),
                    (int) (getResources().getDimension(R.dimen.base_activity_tv_title_margin_top) / getResources().getDisplayMetrics().density),
                    (int) (getResources().getDimension(R.dimen.base_activity_tv_title_margin_right) / getResources().getDisplayMetrics().density),
                    (int) (getResources().getDimension(R.dimen.base_activity_tv_title_margin_bottom) / getResources().getDisplayMetrics().density));
            content.addView(tvTitle, tvTitleLayoutParams);

            final TextView tvMessage = new TextView(this);
            tvMessage.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tvMessage.setTextSize((int) (getResources().getDimension(R.dimen.base_activity_tv_message_text_size) / getResources().getDisplayMetrics().density));
            tvMessage.setText(notification.getMessage());
            final LinearLayout.LayoutParams tvMessageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvMessageLayoutParams.setMargins(
                    (int) (getResources().getDimension(R.dimen.base_activity_tv_message_margin_left) / getResources().getDisplayMetrics().density),
                    (int) (getResources().getDimension(R.dimen.base_activity_tv_message_margin_top) / getResources().getDisplayMetrics().density),
                    (int) (getResources().getDimension(R.dimen.base_activity_tv_message_margin_right) / getResources().getDisplayMetrics().density),
                    (int) (getResources().getDimension(R.dimen.base_activity_tv_message_margin_bottom) / getResources().getDisplayMetrics().density));
            content.addView(tvMessage, tvMessageLayoutParams);

            Handler handler = new Handler();

            // After the delay the banner is removed and the flag cleared before the queue is
            // checked, so the next queued banner can be shown.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((ViewGroup) llContainer.getParent()).removeView(llContainer);
                    showingNotification = false;
                    checkPendingNotifications();
                }
            }, notification.getSound() ? GeneralParameters.NOTIFICATION_DURATION_TIME : 1000);
        } else {
            // The same banner is shown later by checkPendingNotifications in arrival order.
            this.pendingNotifications.add(notification);
        }
    }

    /**
     * Builds the overlay: a red-highlight title and message on top of a black view at 80% opacity
     * that fills the rest of the screen. The black view is clickable, so it absorbs touches and
     * the screen below cannot be used while offline.
     */
    public void showNoInternetMessage() {
        this.llInternetContainer = new LinearLayout(this);
        this.llInternetContainer.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addContentView(llInternetContainer, layoutParams);

        final LinearLayout content = new LinearLayout(this);
        content.setBackgroundColor(ContextCompat.getColor(this, R.color.colorHighlight));
        content.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llInternetContainer.addView(content, contentLayoutParams);

        final TextView tvTitle = new TextView(this);
        tvTitle.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        tvTitle.setTextSize((int) (getResources().getDimension(R.dimen.base_activity_tv_title_text_size) / getResources().getDisplayMetrics().density));
        tvTitle.setText(getString(R.string.base_activity_no_connection_title));
        final LinearLayout.LayoutParams tvTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvTitleLayoutParams.setMargins(
                (int) (getResources().getDimension(R.dimen.base_activity_tv_title_margin_left) / getResources().getDisplayMetrics().density),
                (int) (getResources().getDimension(R.dimen.base_activity_tv_title_margin_top) / getResources().getDisplayMetrics().density),
                (int) (getResources().getDimension(R.dimen.base_activity_tv_title_margin_right) / getResources().getDisplayMetrics().density),
                (int) (getResources().getDimension(R.dimen.base_activity_tv_title_margin_bottom) / getResources().getDisplayMetrics().density));
        content.addView(tvTitle, tvTitleLayoutParams);

        final TextView tvMessage = new TextView(this);
        tvMessage.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        tvMessage.setTextSize((int) (getResources().getDimension(R.dimen.base_activity_tv_message_text_size) / getResources().getDisplayMetrics().density));
        tvMessage.setText(getString(R.string.base_activity_no_connection_message));
        final LinearLayout.LayoutParams tvMessageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvMessageLayoutParams.setMargins(
                (int) (getResources().getDimension(R.dimen.base_activity_tv_message_margin_left) / getResources().getDisplayMetrics().density),
                (int) (getResources().getDimension(R.dimen.base_activity_tv_message_margin_top) / getResources().getDisplayMetrics().density),
                (int) (getResources().getDimension(R.dimen.base_activity_tv_message_margin_right) / getResources().getDisplayMetrics().density),
                (int) (getResources().getDimension(R.dimen.base_activity_tv_message_margin_bottom) / getResources().getDisplayMetrics().density));
        content.addView(tvMessage, tvMessageLayoutParams);

        final View blackBackground = new View(this);
        blackBackground.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        blackBackground.setAlpha(0.8f);
        blackBackground.setClickable(true);
        final LinearLayout.LayoutParams blackBackgroundLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llInternetContainer.addView(blackBackground, blackBackgroundLayoutParams);
    }

    /**
     * Takes the oldest queued banner and shows it after TIME_BETWEEN_NOTIFICATIONS. During that
     * gap showingNotification is false, so a newly arriving banner is shown first, and the
     * dequeued one goes back to the end of the queue when its turn comes.
     */
    private void checkPendingNotifications() {
        if (!this.pendingNotifications.isEmpty()) {
            final ShowableNotification pendingNotification = this.pendingNotifications.get(0);
            this.pendingNotifications.remove(0);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showNotification(pendingNotification);
                }
            }, GeneralParameters.TIME_BETWEEN_NOTIFICATIONS);
        }
    }

    /**
     * A connecting network also counts as available, so the result can be true before traffic
     * actually flows.
     */
    public boolean hasInternet() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onNewNotification(ShowableNotification notification) {
        // Notifications without an inner notification are dropped, because showNotification reads
        // its abbreviation.
        if (notification.getNotification() != null) {
            this.showNotification(notification);
        }
    }

    /**
     * Called every 5 seconds by the resume timer. It adds the overlay when the network goes away
     * and removes it when the network returns, and does nothing while the state is unchanged.
     */
    public void checkInternetAccess() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            if (this.llInternetContainer != null) {
                ((ViewGroup) llInternetContainer.getParent()).removeView(llInternetContainer);
                this.llInternetContainer = null;
            }
        } else {
            if (this.llInternetContainer == null) {
                showNoInternetMessage();
            }
        }
    }

    /**
     * Packs the arguments into a JSON object with fixed snake_case keys (userSN goes under
     * "fk_user") and posts it through the analytics Retrofit service. The call is queued
     * asynchronously; the response, any failure and any exception while building it are all
     * ignored, so this never throws to the caller or reports an outcome.
     */
    public void sendAnalyticsEntry(String datetime, String userSN, int organization, String userRole, String action, String info, String cTag, String tTag, String mTag, String version) {
        try {
            JsonObject analyticsEntry = new JsonObject();
            analyticsEntry.addProperty("datetime", datetime);
            analyticsEntry.addProperty("fk_user", userSN);
            analyticsEntry.addProperty("fk_organization", organization);
            analyticsEntry.addProperty("role", userRole);
            analyticsEntry.addProperty("action", action);
            analyticsEntry.addProperty("info", info);
            analyticsEntry.addProperty("c_tag", cTag);
            analyticsEntry.addProperty("t_tag", tTag);
            analyticsEntry.addProperty("m_tag", mTag);
            analyticsEntry.addProperty("version", version);

            ApiAnalyticsInterface analyticsInterface = RetrofitManager.createAnalyticsService(ApiAnalyticsInterface.class);
            Call<Void> call = analyticsInterface.createAnalyticsEntry(analyticsEntry);

            call.enqueue(new Callback<Void>() {

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }
            });
        } catch (Exception e) {
        }
    }
}
