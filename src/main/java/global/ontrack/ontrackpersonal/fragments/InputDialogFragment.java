package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.UpdatableActivity;
import global.ontrack.ontrackpersonal.utils.Dialogs;
import global.ontrack.ontrackpersonal.utils.Operations;

/**
 * Single field input dialog. A valid value is sent to the host, which must implement
 * UpdatableActivity.
 */
public class InputDialogFragment extends DialogFragment implements View.OnClickListener
{
    private static final String CONFIRM = "CONFIRM";
    public static final int TEXT = 0;
    public static final int NUMERIC = 1;
    public static final int MAIL = 2;

    private String title;
    private String hint;
    private String confirmMessage;
    private int type;
    private EditText etInput;

    /**
     * Values are kept in the arguments, so they survive the fragment being recreated by the
     * system.
     */
    public static InputDialogFragment newInstance(String title, String hint, String confirmMessage, int type)
    {
        // Create a new fragment
        InputDialogFragment dialogFragment = new InputDialogFragment();
        // Set the information to create the dialog
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("hint", hint);
        args.putString("confirmMessage", confirmMessage);
        args.putInt("type", type);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        title = getArguments().getString("title");
        hint = getArguments().getString("hint");
        confirmMessage = getArguments().getString("confirmMessage");
        type = getArguments().getInt("type");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_fragment_input, null);
        alertDialogBuilder.setView(view);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        etInput = view.findViewById(R.id.et_input);
        etInput.setHint(hint);
        Button bConfirm = view.findViewById(R.id.b_confirm);
        bConfirm.setText(confirmMessage);
        bConfirm.setTag(CONFIRM);
        bConfirm.setOnClickListener(this);

        return alertDialogBuilder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Get reference to shown dialog window
        Window window = getDialog().getWindow();
        // Get the current layout parameters in the window
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Change the dim on the background
        layoutParams.dimAmount = .6f;
        // Set the lay out flag
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Set the attributes in the window
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view)
    {
        // Empty input is refused for every type. Validation then depends on type, and an unknown
        // type does nothing.
        if (view.getTag().toString().equals(CONFIRM))
        {
            if (!etInput.getText().toString().equals(""))
            {
                if (type == TEXT)
                {
                    // Communicate the information to requester
                    ((UpdatableActivity)getActivity()).requestUpdateInformation(etInput.getText().toString());
                    // Dismiss the dialog
                    Dialogs.getInstance().dismissDialog(getActivity(), this);
                }
                else if (type == NUMERIC)
                {
                    // Check if the information is in proper format
                    if (Operations.isRegexValid("^([+]?[1-9]\\d*|0)$", etInput.getText().toString()))
                    {
                        // Communicate the information to requester
                        ((UpdatableActivity)getActivity()).requestUpdateInformation(etInput.getText().toString());
                        // Dismiss the dialog
                        Dialogs.getInstance().dismissDialog(getActivity(), this);
                    }
                    else
                        etInput.setError(getString(R.string.input_dialog_fragment_wrong_numeric_format));
                }
                else if (type == MAIL)
                {
                    // Check if the information is in proper format
                    if (Operations.isEmailValid(etInput.getText().toString()))
                    {
                        // Communicate the information to requester
                        ((UpdatableActivity)getActivity()).requestUpdateInformation(etInput.getText().toString());
                        // Dismiss the dialog
                        Dialogs.getInstance().dismissDialog(getActivity(), this);
                    }
                    else
                        etInput.setError(getString(R.string.input_dialog_fragment_wrong_email_format));
                }
            }
            else
                etInput.setError(getString(R.string.input_dialog_fragment_empty_field));
        }
    }
}
