/*
 * Collects a comma-separated list of email addresses and asks the web service to mail a history
 * report for the current vehicle to them. onClick first rejects empty input, then checks each part
 * with Operations.isEmailValid. Only when every part passes does it build the request from the
 * user's organization id, the vehicle plate, report data from JSONManager and the raw field text.
 * A JSONException while building that data shows an error dialog instead of sending, and format
 * problems are shown on the field itself.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.JSONManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.SendEmailReportTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.json.JSONException;

/**
 * Report emails dialog fragment
 */
public class ReportEmailsDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Class variables
     */
    private EditText etEmails;

    /**
     * Buttons tag
     */
    private static final String SEND = "SEND";
    /**
     * onClick compares against these tags to tell the send and cancel buttons apart.
     */
    private static final String CANCEL = "CANCEL";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        View view;
        Button bSend;
        Button bCancel;

        builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_report_emails, null);
        builder.setView(view);
        // Kept so that onClick can read the addresses and put error messages on the field.
        etEmails = view.findViewById(R.id.et_emails);
        // The send button is found by the b_contact id; onClick recognises it only by its SEND
        // tag.
        bSend = view.findViewById(R.id.b_contact);
        bSend.setTag(SEND);
        bSend.setOnClickListener(this);
        bCancel = view.findViewById(R.id.b_cancel);
        bCancel.setTag(CANCEL);
        bCancel.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.6f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View view) {
        String tag;
        String[] emails;
        boolean valid;
        SendEmailReportTask task;

        tag = view.getTag().toString();
        if (tag.equals(SEND)) {
            if (!etEmails.getText().toString().isEmpty()) {
                // The input is split on commas with no trimming, so "one, two" gives "one" and "
                // two" with its leading space, and isEmailValid judges each part exactly as
                // written. A trailing comma adds no part, because split drops trailing empty
                // strings, but ",," in the middle yields an empty part.
                emails = etEmails.getText().toString().split("\\,");
                valid = true;
                // The loop does not stop at the first bad part; valid only records whether any
                // part failed.
                for (String email : emails) {
                    if (!Operations.isEmailValid(email)) {
                        valid = false;
                    }
                }
                if (valid) {
                    task = new SendEmailReportTask(getActivity(), this);
                    try {
                        // getReportInformation runs while the arguments are being built, before
                        // execute, which is why its JSONException is caught around this call. The
                        // "list" value is the whole field text, not the split parts.
                        task.execute("ws/api/web/v1/w-s-historic/send-historic-report-mail", "id_organization", String.valueOf
                                (OnTrackManager.getInstance().getUser().getIdOrganization()), "plate",
                                     DeviceSessionManager.getInstance().getCurrentVehicle().getPlate(), "tracking_info", JSONManager.getReportInformation
                                             (getActivity()), "list", etEmails.getText().toString());
                    }
                    catch (JSONException je) {
                        // On this path nothing is sent and this dialog is not dismissed, so the
                        // typed addresses remain in the field.
                        Dialogs.getInstance().showAcceptDialog(getActivity(), getString(R.string.ws_json_error_title), getString(R
                                                                                                                                         .string
                                                                                                                                         .ws_json_error_message), getString(R.string.accept), false);
                    }
                }
                else {
                    // At least one part failed validation, so the request is skipped and the
                    // format error appears on the field.
                    etEmails.setError(getString(R.string.main_activity_report_mails_wrong_format));
                }
            }
            else {
                // Empty input is rejected before splitting, so no request is made.
                etEmails.setError(getString(R.string.main_activity_report_mails_empty));
            }
        }
        else if (tag.equals(CANCEL)) {
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        }
    }
}
