/*
 * Puts the app's dialog fragments on screen from any thread through one shared instance. Each
 * public show method hops to the activity's UI thread with runOnUiThread, builds one dialog
 * fragment (with a plain constructor or a newInstance factory that takes arguments), sets whether
 * back presses and outside taps may close it, and hands it to the private showDialog helper, which
 * adds it under a tag in a fragment transaction. The context passed in is cast to Activity and,
 * inside showDialog, to FragmentActivity, so callers must pass a FragmentActivity. showHTTPError
 * turns a server error into text and reuses the accept dialog. dismissDialog removes a fragment,
 * such as one returned by showLoadingDialog or showShareTripDialog.
 */
package global.ontrack.ontrackpersonal.utils;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.fragments.AddAreaReviewDialogFragment;
import global.ontrack.ontrackpersonal.fragments.AddAreaSelectVehiclesDialogFragment;
import global.ontrack.ontrackpersonal.fragments.AddAreaSetAreaTypeDialogFragment;
import global.ontrack.ontrackpersonal.fragments.AddAreaSetRadiusAndAreaDialogFragment;
import global.ontrack.ontrackpersonal.fragments.AddAreaTypeNameDialogFragment;
import global.ontrack.ontrackpersonal.fragments.AddCreditCardDialogFragment;
import global.ontrack.ontrackpersonal.fragments.AddressProgressDialogFragment;
import global.ontrack.ontrackpersonal.fragments.AlarmEditDialogFragment;
import global.ontrack.ontrackpersonal.fragments.AlarmReviewDialogFragment;
import global.ontrack.ontrackpersonal.fragments.BookEntryEditDialogFragment;
import global.ontrack.ontrackpersonal.fragments.BookEntryFilesDialogFragment;
import global.ontrack.ontrackpersonal.fragments.BookEntryReviewDialogFragment;
import global.ontrack.ontrackpersonal.fragments.ChangePasswordDialogFragment;
import global.ontrack.ontrackpersonal.fragments.CreateMaintenanceDialogFragment;
import global.ontrack.ontrackpersonal.fragments.CreditCardActionsDialogFragment;
import global.ontrack.ontrackpersonal.fragments.DocumentEditDialogFragment;
import global.ontrack.ontrackpersonal.fragments.DocumentFilesDialogFragment;
import global.ontrack.ontrackpersonal.fragments.DocumentReviewDialogFragment;
import global.ontrack.ontrackpersonal.fragments.GeneralInformationDialogFragment;
import global.ontrack.ontrackpersonal.fragments.HelpDialogFragment;
import global.ontrack.ontrackpersonal.fragments.HighlightsDialogFragment;
import global.ontrack.ontrackpersonal.fragments.InputDialogFragment;
import global.ontrack.ontrackpersonal.fragments.LoadingDialogFragment;
import global.ontrack.ontrackpersonal.fragments.MaintenanceElementsDialogFragment;
import global.ontrack.ontrackpersonal.fragments.MaintenanceMoreInformationDialogFragment;
import global.ontrack.ontrackpersonal.fragments.NoDeviceDialogFragment;
import global.ontrack.ontrackpersonal.fragments.PasswordDialogFragment;
import global.ontrack.ontrackpersonal.fragments.RateAppDialogFragment;
import global.ontrack.ontrackpersonal.fragments.ReportEmailsDialogFragment;
import global.ontrack.ontrackpersonal.fragments.SelectAlarmDateDialogFragment;
import global.ontrack.ontrackpersonal.fragments.SelectAlarmModeDialogFragment;
import global.ontrack.ontrackpersonal.fragments.SelectAlarmTypeDialogFragment;
import global.ontrack.ontrackpersonal.fragments.SelectBookEntryDateDialogFragment;
import global.ontrack.ontrackpersonal.fragments.SelectDateTimeDialogFragment;
import global.ontrack.ontrackpersonal.fragments.SelectDocumentExpirationDateDialogFragment;
import global.ontrack.ontrackpersonal.fragments.SelectDocumentTypeDialogFragment;
import global.ontrack.ontrackpersonal.fragments.SelectVehicleDialogFragment;
import global.ontrack.ontrackpersonal.fragments.ShareReviewDialogFragment;
import global.ontrack.ontrackpersonal.fragments.ShareSelectDateDialogFragment;
import global.ontrack.ontrackpersonal.fragments.ShareSelectDateModeDialogFragment;
import global.ontrack.ontrackpersonal.fragments.ShareSelectStartTimeDialogFragment;
import global.ontrack.ontrackpersonal.fragments.ShareSelectTimeDialogFragment;
import global.ontrack.ontrackpersonal.fragments.ShareSelectTimeModeDialogFragment;
import global.ontrack.ontrackpersonal.fragments.ShareSelectVehicleDialogFragment;
import global.ontrack.ontrackpersonal.fragments.ShareTripDialogFragment;
import global.ontrack.ontrackpersonal.fragments.TermsAndConditionsDialogFragment;
import global.ontrack.ontrackpersonal.fragments.TypeAlarmMileageDialogFragment;
import global.ontrack.ontrackpersonal.fragments.TypeAlarmRecurrentDialogFragment;
import global.ontrack.ontrackpersonal.fragments.TypeBookEntryCommentsDialogFragment;
import global.ontrack.ontrackpersonal.fragments.TypeBookEntryMileageDialogFragment;
import global.ontrack.ontrackpersonal.fragments.TypeBookEntryPersonDialogFragment;
import global.ontrack.ontrackpersonal.fragments.TypeBookEntryTitleDialogFragment;
import global.ontrack.ontrackpersonal.fragments.TypeDocumentDaysDialogFragment;
import global.ontrack.ontrackpersonal.fragments.TypeDocumentNumberDialogFragment;
import global.ontrack.ontrackpersonal.fragments.UpdateVersionDialogFragment;
import global.ontrack.ontrackpersonal.fragments.WindowsDialogFragment;
import global.ontrack.ontrackpersonal.managers.JSONManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the listener and the singleton reference, nothing is kept between calls, so every
 * show call builds a fresh fragment and never reuses one that is already on screen.
 */
public class Dialogs {

    /**
     * Callback that takes a single wasAccepted flag. This class only stores an implementation
     * through setListener and returns it from getListener.
     */
    public interface DialogActionButtonListener {
        public void onDialogButtonClick(boolean wasAccepted);
    }

    /**
     * There is only one Dialogs object, so there is only one listener. Each setListener call
     * replaces the previous listener for every caller, and the field stays null until the first
     * set.
     */
    private DialogActionButtonListener listener;

    /**
     * Stays null until the first getInstance call creates the object.
     */
    private static Dialogs instance = null;

    /**
     * The first call creates the instance. Every later call returns that same object, so the
     * listener stored on it is shared by all callers.
     */
    public static Dialogs getInstance() {
        if (instance == null)
            instance = new Dialogs();
        return instance;
    }

    /**
     * Unlike most show methods, this one builds the fragment on the calling thread so it can
     * return the reference at once. Only the commit is moved to the UI thread. Because the
     * fragment is not cancelable, back presses and outside taps don't close it, so keep the
     * returned reference and pass it to dismissDialog to remove it.
     */
    public LoadingDialogFragment showLoadingDialog(final Context context, final String message) {

        final LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(message);
        loadingDialogFragment.setCancelable(false);
        ((Activity) context).runOnUiThread(() -> showDialog(context, loadingDialogFragment, "loadingDialogFragment"));

        // Even on the UI thread the commit is only scheduled, so at return the fragment is not yet
        // attached to the activity. Calls on it that need a view or dialog window may find none
        // yet.
        return loadingDialogFragment;

    }

    /**
     * Uses the shared general information fragment in its NO_OPTION mode. Only a title and a
     * message are passed, with no button label, and the dialog is made not cancelable.
     */
    public void showNoOptionDialog(final Context context, final String title, final String message) {

        ((Activity) context).runOnUiThread(new Runnable() {
            // The fragment is built inside the runnable. Off the UI thread, both construction and
            // commit happen later on the UI thread. On the UI thread, runOnUiThread runs this at
            // once.
            public void run() {
                GeneralInformationDialogFragment dialog = GeneralInformationDialogFragment.newInstance(GeneralInformationDialogFragment.NO_OPTION, title, message);
                dialog.setCancelable(false);
                // All four general information variants use this same tag, so a lookup by tag
                // finds whichever one was added.
                showDialog(context, dialog, "generalInformationDialogFragment");
            }
        });

    }

    /**
     * ACCEPT mode with one button label. cancelable is passed straight through: false stops back
     * presses and outside taps from closing the dialog.
     */
    public void showAcceptDialog(final Context context, final String title, final String message, final String accept, final boolean cancelable) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // The newInstance overload that takes the accept label. The mode constant tells
                // the fragment which layout of buttons to use.
                GeneralInformationDialogFragment dialog = GeneralInformationDialogFragment.newInstance(GeneralInformationDialogFragment.ACCEPT, title, message, accept);
                dialog.setCancelable(cancelable);
                showDialog(context, dialog, "generalInformationDialogFragment");
            }
        });

    }

    /**
     * Takes the same arguments as showAcceptDialog. The only difference visible here is the
     * ACCEPT_WITH_EVENT mode constant handed to the fragment, so any extra behaviour lives in
     * GeneralInformationDialogFragment.
     */
    public void showAcceptDialogWithEvent(final Context context, final String title, final String message, final String accept, final boolean cancelable) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                GeneralInformationDialogFragment dialog = GeneralInformationDialogFragment.newInstance(GeneralInformationDialogFragment.ACCEPT_WITH_EVENT, title, message, accept);
                dialog.setCancelable(cancelable);
                showDialog(context, dialog, "generalInformationDialogFragment");
            }
        });

    }

    /**
     * ACCEPT_AND_CANCEL mode takes labels for both buttons. They go to newInstance in
     * accept-then-cancel order, so swapping the arguments swaps the buttons' text.
     */
    public void showAcceptCancelDialog(final Context context, final String title, final String message, final String accept, final String cancel, final boolean cancelable) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                GeneralInformationDialogFragment dialog = GeneralInformationDialogFragment.newInstance(GeneralInformationDialogFragment.ACCEPT_AND_CANCEL, title, message, accept, cancel);
                dialog.setCancelable(cancelable);
                showDialog(context, dialog, "generalInformationDialogFragment");
            }
        });

    }

    /**
     * dialogType is forwarded unchanged to the fragment factory. Its allowed values are whatever
     * SelectDateTimeDialogFragment defines. The dialog is cancelable, so the user can back out
     * without choosing.
     */
    public void showSelectDateTimeDialog(final Context context, final int dialogType) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                SelectDateTimeDialogFragment selectDateDialogFragment = SelectDateTimeDialogFragment.newInstance(dialogType);
                selectDateDialogFragment.setCancelable(true);
                showDialog(context, selectDateDialogFragment, "selectDateTimeDialogFragment");
            }
        });

    }

    /**
     * Not cancelable, so back presses and outside taps leave the update prompt on screen.
     */
    public void showUpdateVersionDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                UpdateVersionDialogFragment updateVersionDialogFragment = new UpdateVersionDialogFragment();
                updateVersionDialogFragment.setCancelable(false);
                showDialog(context, updateVersionDialogFragment, "updateVersionDialogFragment");
            }
        });

    }

    /**
     * Cancelable, so the user can close this notice with back or an outside tap.
     */
    public void showNoDeviceDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                NoDeviceDialogFragment noDeviceDialogFragment = new NoDeviceDialogFragment();
                noDeviceDialogFragment.setCancelable(true);
                showDialog(context, noDeviceDialogFragment, "noDeviceDialogFragment");
            }
        });

    }

    /**
     * Takes no arguments and is cancelable. Whatever the password form needs comes from the
     * fragment itself, not from this call.
     */
    public void showChangePasswordDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                ChangePasswordDialogFragment changePasswordDialogFragment = new ChangePasswordDialogFragment();
                changePasswordDialogFragment.setCancelable(true);
                showDialog(context, changePasswordDialogFragment, "changePasswordDialogFragment");
            }
        });

    }

    /**
     * Cancelable, like the other informational dialogs (windows, highlights) that follow.
     */
    public void showHelpDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
                helpDialogFragment.setCancelable(true);
                showDialog(context, helpDialogFragment, "helpDialogFragment");
            }
        });

    }

    /**
     * Not cancelable, so back presses and outside taps don't close the terms dialog; only the
     * fragment's own controls or a dismissDialog call can.
     */
    public void showTermsAndConditionsDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                TermsAndConditionsDialogFragment termsAndConditionsDialogFragment = new TermsAndConditionsDialogFragment();
                termsAndConditionsDialogFragment.setCancelable(false);
                showDialog(context, termsAndConditionsDialogFragment, "termsAndConditionsDialogFragment");
            }
        });

    }

    /**
     * Same shape as showHelpDialog: built with the plain constructor, cancelable, and committed
     * under its own tag.
     */
    public void showWindowsDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                WindowsDialogFragment windowsDialogFragment = new WindowsDialogFragment();
                windowsDialogFragment.setCancelable(true);
                showDialog(context, windowsDialogFragment, "windowsDialogFragment");
            }
        });

    }

    /**
     * Cancelable; the fragment receives no data from this call.
     */
    public void showHighlightsDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                HighlightsDialogFragment highlightsDialogFragment = new HighlightsDialogFragment();
                highlightsDialogFragment.setCancelable(true);
                showDialog(context, highlightsDialogFragment, "highlightsDialogFragment");
            }
        });

    }

    /**
     * Not cancelable, like the loading dialog. Unlike showLoadingDialog, it returns nothing, so a
     * caller that wants to remove it must find it again, for example by its tag.
     */
    public void showAddressProgressDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                AddressProgressDialogFragment addressProgressDialogFragment = new AddressProgressDialogFragment();
                addressProgressDialogFragment.setCancelable(false);
                showDialog(context, addressProgressDialogFragment, "addressProgressDialogFragment");
            }
        });

    }

    /**
     * Not cancelable, so back presses and outside taps don't close it.
     */
    public void showReportEmailsDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                ReportEmailsDialogFragment reportEmailsDialogFragment = new ReportEmailsDialogFragment();
                reportEmailsDialogFragment.setCancelable(false);
                showDialog(context, reportEmailsDialogFragment, "reportEmailsDialogFragment");
            }
        });

    }

    /**
     * Not cancelable, so back presses and outside taps don't close the rating prompt.
     */
    public void showRateAppDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                RateAppDialogFragment rateAppDialogFragment = new RateAppDialogFragment();
                rateAppDialogFragment.setCancelable(false);
                showDialog(context, rateAppDialogFragment, "rateAppDialogFragment");
            }
        });

    }

    /**
     * dialogType goes into the fragment through newInstance. It is the only maintenance dialog
     * here that takes an argument, and it is cancelable.
     */
    public void showMaintenanceElementsDialog(final Context context, final int dialogType) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                MaintenanceElementsDialogFragment maintenanceElementsDialogFragment = MaintenanceElementsDialogFragment.newInstance(dialogType);
                maintenanceElementsDialogFragment.setCancelable(true);
                showDialog(context, maintenanceElementsDialogFragment, "maintenanceElementsDialogFragment");
            }
        });

    }

    /**
     * Each share dialog from here through showShareReviewDialog is cancelable and built with a
     * no-argument constructor, so none of them receives data from this class.
     */
    public void showShareSelectVehicleDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                ShareSelectVehicleDialogFragment shareSelectVehicleDialogFragment = new ShareSelectVehicleDialogFragment();
                shareSelectVehicleDialogFragment.setCancelable(true);
                showDialog(context, shareSelectVehicleDialogFragment, "shareSelectVehicleDialogFragment");
            }
        });

    }

    /**
     * Same pattern as the other share steps: a new fragment, cancelable, committed under a tag
     * that matches its class name.
     */
    public void showShareSelectDateModeDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                ShareSelectDateModeDialogFragment shareSelectDateModeDialogFragment = new ShareSelectDateModeDialogFragment();
                shareSelectDateModeDialogFragment.setCancelable(true);
                showDialog(context, shareSelectDateModeDialogFragment, "shareSelectDateModeDialogFragment");
            }
        });

    }

    /**
     * Cancelable share step with no arguments.
     */
    public void showShareSelectTimeModeDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                ShareSelectTimeModeDialogFragment shareSelectTimeModeDialogFragment = new ShareSelectTimeModeDialogFragment();
                shareSelectTimeModeDialogFragment.setCancelable(true);
                showDialog(context, shareSelectTimeModeDialogFragment, "shareSelectTimeModeDialogFragment");
            }
        });

    }

    /**
     * Cancelable share step; any date it collects is handled inside the fragment.
     */
    public void showShareSelectDateDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                ShareSelectDateDialogFragment shareSelectDateDialogFragment = new ShareSelectDateDialogFragment();
                shareSelectDateDialogFragment.setCancelable(true);
                showDialog(context, shareSelectDateDialogFragment, "shareSelectDateDialogFragment");
            }
        });

    }

    /**
     * Cancelable share step, like the date step above.
     */
    public void showShareSelectTimeDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                ShareSelectTimeDialogFragment shareSelectTimeDialogFragment = new ShareSelectTimeDialogFragment();
                shareSelectTimeDialogFragment.setCancelable(true);
                showDialog(context, shareSelectTimeDialogFragment, "shareSelectTimeDialogFragment");
            }
        });

    }

    /**
     * Cancelable share step with no arguments.
     */
    public void showShareSelectStartTimeDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                ShareSelectStartTimeDialogFragment shareSelectStartTimeDialogFragment = new ShareSelectStartTimeDialogFragment();
                shareSelectStartTimeDialogFragment.setCancelable(true);
                showDialog(context, shareSelectStartTimeDialogFragment, "shareSelectStartTimeDialogFragment");
            }
        });

    }

    /**
     * Cancelable review step of the share sequence.
     */
    public void showShareReviewDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                ShareReviewDialogFragment shareReviewDialogFragment = new ShareReviewDialogFragment();
                shareReviewDialogFragment.setCancelable(true);
                showDialog(context, shareReviewDialogFragment, "shareReviewDialogFragment");
            }
        });

    }

    /**
     * Like showLoadingDialog, this returns the fragment so the caller can work with it or remove
     * it with dismissDialog.
     */
    public ShareTripDialogFragment showShareTripDialog(final Context context) {

        // Built outside the runnable so that the same reference can be returned. The runnable only
        // sets cancelable and commits it.
        final ShareTripDialogFragment shareTripDialogFragment = new ShareTripDialogFragment();

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                shareTripDialogFragment.setCancelable(true);
                showDialog(context, shareTripDialogFragment, "shareTripDialogFragment");
            }
        });

        // When called off the UI thread, this can return before the runnable has even run. Even on
        // the UI thread, the commit has only been scheduled at this point.
        return shareTripDialogFragment;

    }

    /**
     * Not cancelable, so back presses and outside taps don't close it.
     */
    public void showCreateMaintenanceDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                CreateMaintenanceDialogFragment createMaintenanceDialogFragment = new CreateMaintenanceDialogFragment();
                createMaintenanceDialogFragment.setCancelable(false);
                showDialog(context, createMaintenanceDialogFragment, "createMaintenanceDialogFragment");
            }
        });

    }

    /**
     * Each document dialog from here through showDocumentEditDialog is not cancelable and takes no
     * arguments. Each call adds a new fragment; nothing checks whether one is already showing.
     */
    public void showSelectDocumentTypeDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                SelectDocumentTypeDialogFragment selectDocumentTypeDialogFragment = new SelectDocumentTypeDialogFragment();
                selectDocumentTypeDialogFragment.setCancelable(false);
                showDialog(context, selectDocumentTypeDialogFragment, "selectDocumentTypeDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable document step.
     */
    public void showTypeDocumentNumberDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                TypeDocumentNumberDialogFragment typeDocumentNumberDialogFragment = new TypeDocumentNumberDialogFragment();
                typeDocumentNumberDialogFragment.setCancelable(false);
                showDialog(context, typeDocumentNumberDialogFragment, "typeDocumentNumberDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable document step built with the plain constructor.
     */
    public void showSelectDocumentExpirationDateDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                SelectDocumentExpirationDateDialogFragment selectDocumentExpirationDateDialogFragment = new SelectDocumentExpirationDateDialogFragment();
                selectDocumentExpirationDateDialogFragment.setCancelable(false);
                showDialog(context, selectDocumentExpirationDateDialogFragment, "selectDocumentExpirationDateDialogFragmentv");
            }
        });

    }

    /**
     * Non-cancelable document step.
     */
    public void showTypeDocumentDaysDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                TypeDocumentDaysDialogFragment typeDocumentDaysDialogFragment = new TypeDocumentDaysDialogFragment();
                typeDocumentDaysDialogFragment.setCancelable(false);
                showDialog(context, typeDocumentDaysDialogFragment, "typeDocumentDaysDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable document step.
     */
    public void showDocumentFilesDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                DocumentFilesDialogFragment documentFilesDialogFragment = new DocumentFilesDialogFragment();
                documentFilesDialogFragment.setCancelable(false);
                showDialog(context, documentFilesDialogFragment, "documentFilesDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable document step.
     */
    public void showDocumentReviewDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                DocumentReviewDialogFragment documentReviewDialogFragment = new DocumentReviewDialogFragment();
                documentReviewDialogFragment.setCancelable(false);
                showDialog(context, documentReviewDialogFragment, "documentReviewDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable document step.
     */
    public void showDocumentEditDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                DocumentEditDialogFragment documentEditDialogFragment = new DocumentEditDialogFragment();
                documentEditDialogFragment.setCancelable(false);
                showDialog(context, documentEditDialogFragment, "documentEditDialogFragment");
            }
        });

    }

    /**
     * Each alarm dialog from here through showAlarmEditDialog is not cancelable, built with a
     * no-argument constructor and committed under a tag equal to its camel-cased class name.
     */
    public void showSelectAlarmTypeDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                SelectAlarmTypeDialogFragment selectAlarmTypeDialogFragment = new SelectAlarmTypeDialogFragment();
                selectAlarmTypeDialogFragment.setCancelable(false);
                showDialog(context, selectAlarmTypeDialogFragment, "selectAlarmTypeDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable alarm step.
     */
    public void showSelectAlarmModeDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                SelectAlarmModeDialogFragment selectAlarmModeDialogFragment = new SelectAlarmModeDialogFragment();
                selectAlarmModeDialogFragment.setCancelable(false);
                showDialog(context, selectAlarmModeDialogFragment, "selectAlarmModeDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable alarm step.
     */
    public void showTypeAlarmMileageDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                TypeAlarmMileageDialogFragment typeAlarmMileageDialogFragment = new TypeAlarmMileageDialogFragment();
                typeAlarmMileageDialogFragment.setCancelable(false);
                showDialog(context, typeAlarmMileageDialogFragment, "typeAlarmMileageDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable alarm step.
     */
    public void showSelectAlarmDateDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                SelectAlarmDateDialogFragment selectAlarmDateDialogFragment = new SelectAlarmDateDialogFragment();
                selectAlarmDateDialogFragment.setCancelable(false);
                showDialog(context, selectAlarmDateDialogFragment, "selectAlarmDateDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable alarm step.
     */
    public void showTypeAlarmRecurrentDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                TypeAlarmRecurrentDialogFragment typeAlarmRecurrentDialogFragment = new TypeAlarmRecurrentDialogFragment();
                typeAlarmRecurrentDialogFragment.setCancelable(false);
                showDialog(context, typeAlarmRecurrentDialogFragment, "typeAlarmRecurrentDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable alarm step.
     */
    public void showAlarmReviewDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                AlarmReviewDialogFragment alarmReviewDialogFragment = new AlarmReviewDialogFragment();
                alarmReviewDialogFragment.setCancelable(false);
                showDialog(context, alarmReviewDialogFragment, "alarmReviewDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable alarm step.
     */
    public void showAlarmEditDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                AlarmEditDialogFragment alarmEditDialogFragment = new AlarmEditDialogFragment();
                alarmEditDialogFragment.setCancelable(false);
                showDialog(context, alarmEditDialogFragment, "alarmEditDialogFragment");
            }
        });

    }

    /**
     * Each book entry dialog from here through showBookEntryEditDialog follows the same rules as
     * the document and alarm groups: not cancelable, no arguments, one new fragment per call.
     */
    public void showTypeBookEntryTitleDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                TypeBookEntryTitleDialogFragment typeBookEntryTitleDialogFragment = new TypeBookEntryTitleDialogFragment();
                typeBookEntryTitleDialogFragment.setCancelable(false);
                showDialog(context, typeBookEntryTitleDialogFragment, "typeBookEntryTitleDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable book entry step.
     */
    public void showTypeBookEntryMileageDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                TypeBookEntryMileageDialogFragment typeBookEntryMileageDialogFragment = new TypeBookEntryMileageDialogFragment();
                typeBookEntryMileageDialogFragment.setCancelable(false);
                showDialog(context, typeBookEntryMileageDialogFragment, "typeBookEntryMileageDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable book entry step.
     */
    public void showTypeBookEntryPersonDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                TypeBookEntryPersonDialogFragment typeBookEntryPersonDialogFragment = new TypeBookEntryPersonDialogFragment();
                typeBookEntryPersonDialogFragment.setCancelable(false);
                showDialog(context, typeBookEntryPersonDialogFragment, "typeBookEntryPersonDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable book entry step.
     */
    public void showSelectBookEntryDateDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                SelectBookEntryDateDialogFragment selectBookEntryDateDialogFragment = new SelectBookEntryDateDialogFragment();
                selectBookEntryDateDialogFragment.setCancelable(false);
                showDialog(context, selectBookEntryDateDialogFragment, "selectBookEntryDateDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable book entry step.
     */
    public void showTypeBookEntryCommentsDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                TypeBookEntryCommentsDialogFragment typeBookEntryCommentsDialogFragment = new TypeBookEntryCommentsDialogFragment();
                typeBookEntryCommentsDialogFragment.setCancelable(false);
                showDialog(context, typeBookEntryCommentsDialogFragment, "typeBookEntryCommentsDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable book entry step.
     */
    public void showBookEntryFilesDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                BookEntryFilesDialogFragment bookEntryFilesDialogFragment = new BookEntryFilesDialogFragment();
                bookEntryFilesDialogFragment.setCancelable(false);
                showDialog(context, bookEntryFilesDialogFragment, "bookEntryFilesDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable book entry step.
     */
    public void showBookEntryReviewDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                BookEntryReviewDialogFragment bookEntryReviewDialogFragment = new BookEntryReviewDialogFragment();
                bookEntryReviewDialogFragment.setCancelable(false);
                showDialog(context, bookEntryReviewDialogFragment, "bookEntryReviewDialogFragment");
            }
        });

    }

    /**
     * Non-cancelable book entry step.
     */
    public void showBookEntryEditDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                BookEntryEditDialogFragment bookEntryEditDialogFragment = new BookEntryEditDialogFragment();
                bookEntryEditDialogFragment.setCancelable(false);
                showDialog(context, bookEntryEditDialogFragment, "bookEntryEditDialogFragment");
            }
        });

    }

    /**
     * Not cancelable, unlike showMaintenanceElementsDialog, which can be closed with back or an
     * outside tap.
     */
    public void showMaintenanceMoreInformationDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                MaintenanceMoreInformationDialogFragment maintenanceMoreInformationDialogFragment = new MaintenanceMoreInformationDialogFragment();
                maintenanceMoreInformationDialogFragment.setCancelable(false);
                showDialog(context, maintenanceMoreInformationDialogFragment, "maintenanceMoreInformationDialogFragment");
            }
        });

    }

    /**
     * Cancelable, unlike the add-area dialogs that follow.
     */
    public void showSelectVehicleDialog(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                SelectVehicleDialogFragment selectVehicleDialogFragment = new SelectVehicleDialogFragment();
                selectVehicleDialogFragment.setCancelable(true);
                showDialog(context, selectVehicleDialogFragment, "selectVehicleDialogFragment");
            }
        });
    }

    /**
     * The add-area, credit card and password methods below post a lambda instead of an anonymous
     * Runnable. The behaviour is the same: build the fragment, make it not cancelable, and commit
     * it on the UI thread.
     */
    public void showAddAreaTypeNameDialog(final Context context) {

        ((Activity) context).runOnUiThread(() -> {
            AddAreaTypeNameDialogFragment typeNameDialogFragment = new AddAreaTypeNameDialogFragment();
            typeNameDialogFragment.setCancelable(false);
            showDialog(context, typeNameDialogFragment, "addAreaTypeNameDialogFragment");
        });
    }

    /**
     * Non-cancelable add-area step.
     */
    public void showAddAreaSetAreaTypeDialog(final Context context) {

        ((Activity) context).runOnUiThread(() -> {
            AddAreaSetAreaTypeDialogFragment addAreaSetAreaTypeDialogFragment = new AddAreaSetAreaTypeDialogFragment();
            addAreaSetAreaTypeDialogFragment.setCancelable(false);
            showDialog(context, addAreaSetAreaTypeDialogFragment, "addAreaSetAreaTypeDialogFragment");
        });
    }

    /**
     * Non-cancelable add-area step.
     */
    public void showAddSetRadiusAndAreaDialog(final Context context) {

        ((Activity) context).runOnUiThread(() -> {
            AddAreaSetRadiusAndAreaDialogFragment addAreaSetRadiusAndAreaDialogFragment = new AddAreaSetRadiusAndAreaDialogFragment();
            addAreaSetRadiusAndAreaDialogFragment.setCancelable(false);
            showDialog(context, addAreaSetRadiusAndAreaDialogFragment, "addAreaSetRadiusAndAreaDialogFragment");
        });
    }

    /**
     * Non-cancelable add-area step.
     */
    public void showAddAreaReviewDialog(final Context context) {

        ((Activity) context).runOnUiThread(() -> {
            AddAreaReviewDialogFragment addAreaReviewDialogFragment = new AddAreaReviewDialogFragment();
            addAreaReviewDialogFragment.setCancelable(false);
            showDialog(context, addAreaReviewDialogFragment, "addAreaReviewDialogFragment");
        });
    }

    /**
     * Non-cancelable add-area step.
     */
    public void showAddAreaSelectVehiclesDialog(final Context context) {

        ((Activity) context).runOnUiThread(() -> {
            AddAreaSelectVehiclesDialogFragment addAreaSelectVehiclesDialogFragment = new AddAreaSelectVehiclesDialogFragment();
            addAreaSelectVehiclesDialogFragment.setCancelable(false);
            showDialog(context, addAreaSelectVehiclesDialogFragment, "addAreaSelectVehiclesDialogFragment");
        });
    }

    /**
     * Not cancelable, so back presses and outside taps don't close it.
     */
    public void showAddCreditCardDialog(final Context context) {

        ((Activity) context).runOnUiThread(() -> {
            AddCreditCardDialogFragment addCreditCardDialogFragment = new AddCreditCardDialogFragment();
            addCreditCardDialogFragment.setCancelable(false);
            showDialog(context, addCreditCardDialogFragment, "addCreditCardDialogFragment");
        });
    }

    /**
     * Not cancelable; the fragment receives no data from this call.
     */
    public void showPasswordDialog(final Context context) {

        ((Activity) context).runOnUiThread(() -> {
            PasswordDialogFragment passwordDialogFragment = new PasswordDialogFragment();
            passwordDialogFragment.setCancelable(false);
            showDialog(context, passwordDialogFragment, "passwordDialogFragment");
        });
    }

    /**
     * Not cancelable, like the other credit card dialog above.
     */
    public void showCreditCardActionsDialog(final Context context) {

        ((Activity) context).runOnUiThread(() -> {
            CreditCardActionsDialogFragment creditCardActionsDialogFragment = new CreditCardActionsDialogFragment();
            creditCardActionsDialogFragment.setCancelable(false);
            showDialog(context, creditCardActionsDialogFragment, "creditCardActionsDialogFragment");
        });
    }

    /**
     * title, hint, confirmMessage and dialogType go to the fragment's factory in that order. The
     * dialog is cancelable, unlike most of the entry dialogs.
     */
    public void showInputDialog(final Context context, final String title, final String hint, final String confirmMessage, final int dialogType) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                InputDialogFragment inputDialogFragment = InputDialogFragment.newInstance(title, hint, confirmMessage, dialogType);
                inputDialogFragment.setCancelable(true);
                showDialog(context, inputDialogFragment, "inputDialogFragment");
            }
        });

    }

    /**
     * Expects JSONManager.getErrorCode to return three parts joined by ":::": an error code, a
     * text that may name a string resource, and a flag. With fewer than three parts, the index
     * reads throw ArrayIndexOutOfBoundsException; parts beyond the third are ignored. For example,
     * "E7:::some_key:::true" gives code E7, text some_key and flag true. The method catches
     * nothing itself.
     */
    public void showHTTPError(final Context context, final JSONObject jsonObject) throws JSONException {

        // String.split treats ":::" as a regular expression. Colons are not special characters, so
        // it matches literally.
        String[] errorCodeAndMessages = JSONManager.getErrorCode(jsonObject).split(":::");
        String errorCode = errorCodeAndMessages[0];
        String errorText = errorCodeAndMessages[1];
        String errorUserFriendlyMessage = errorCodeAndMessages[2];
        // parseBoolean returns true only for "true", in any letter case. Any other third part,
        // including an empty one, selects the technical branch.
        boolean showUserFriendlyMessage = Boolean.parseBoolean(errorUserFriendlyMessage);
        // The user-friendly branch shows only the resolved text under the ontrack_says title. The
        // error code is not shown.
        if (showUserFriendlyMessage) {
            // The second part is used as the name of a string resource in this app's package. If
            // no such resource exists, getIdentifier returns 0 and the name itself is shown. Both
            // branches depend on this lookup.
            int errorResID = context.getResources().getIdentifier(errorText, "string", context.getPackageName());
            String errorMessage = errorResID != 0 ? context.getString(errorResID) : errorText;
            // Fills ws_error_user_friendly_message with the resolved text. The dialog is not
            // cancelable, so back presses and outside taps don't close it. Because
            // showAcceptDialog posts to the UI thread, this method may be called from a background
            // thread; the getString lookups run on the caller's thread.
            showAcceptDialog(context, context.getString(R.string.ontrack_says), context.getString(R.string.ws_error_user_friendly_message, errorMessage), context.getString(R.string.accept), false);
        } else {
            int errorResID = context.getResources().getIdentifier(errorText, "string", context.getPackageName());
            String errorMessage = errorResID != 0 ? context.getString(errorResID) : errorText;
            // The technical branch passes the code and "text: message" into ws_error_message under
            // the ws_error_title title. When no resource matches, errorMessage equals errorText,
            // so code E7 with text some_key gives the arguments E7 and "some_key: some_key".
            showAcceptDialog(context, context.getString(R.string.ws_error_title), context.getString(R.string.ws_error_message, errorCode, errorText + ": " + errorMessage), context.getString(R.string.accept), false);
        }

    }

    /**
     * Returns whatever setListener stored last, or null if it was never called.
     */
    public DialogActionButtonListener getListener() {
        return listener;
    }

    /**
     * Replaces the single shared listener. Passing null clears it.
     */
    public void setListener(DialogActionButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the dialog as a fragment with no container, which lets a DialogFragment show itself as
     * its own window. The tag lets other code find the fragment with
     * FragmentManager.findFragmentByTag. Nothing checks for an existing fragment with the same
     * tag, so repeated calls add another dialog each time.
     */
    private static void showDialog(Context context, DialogFragment dialog, String tag) {
        // This cast throws ClassCastException unless the context is a FragmentActivity. The
        // support manager is needed because the fragments are androidx DialogFragments.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(dialog, tag);
        // Once the activity is finishing, the transaction is built but never committed, so the
        // dialog is silently not shown.
        boolean activityIsFinishing = ((Activity) context).isFinishing();
        if (!activityIsFinishing) {
            try {
                // commitAllowingStateLoss lets the dialog be added after onSaveInstanceState,
                // where commit would throw IllegalStateException. The cost is that the addition
                // can be lost if the activity is recreated. Any other exception is swallowed, so a
                // failed show gives the caller no signal.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception ex) {
                // ignored
            }
        }
    }

    /**
     * Public and static, so it needs no instance. It removes the given fragment from the support
     * FragmentManager of the context passed in, so pass the same activity that showed the dialog.
     * Unlike the show methods, it does not hop to the UI thread, so call it from the UI thread.
     */
    public static void dismissDialog(Context context, DialogFragment dialog) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(dialog);
        boolean activityIsFinishing = ((Activity) context).isFinishing();
        // Uses the same guards as showDialog: no commit while the activity is finishing, state
        // loss is allowed, and exceptions are ignored, so a failed removal is also silent.
        if (!activityIsFinishing) {
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception ex) {
                // ignored
            }
        }
    }

}
