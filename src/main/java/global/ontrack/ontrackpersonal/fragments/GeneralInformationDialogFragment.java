/*
 * Builds a small message dialog whose buttons depend on an integer type passed in the fragment
 * arguments. A newInstance overload stores type, title, message and optional button labels in a
 * Bundle. onAttach copies them into fields, and onCreateDialog, which runs after attachment, uses
 * those fields to fill the layout and choose which buttons show. A click tints the pressed button
 * and dismisses the dialog at once. 250 ms later it reports true or false to the listener held by
 * Dialogs, but only for the ACCEPT_WITH_EVENT and ACCEPT_AND_CANCEL types.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class GeneralInformationDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Dialog types. ACCEPT shows one positive button and sends no callback. ACCEPT_WITH_EVENT
     * shows the same button and also sends a callback. ACCEPT_AND_CANCEL shows a positive and a
     * negative button, and both send callbacks. NO_OPTION hides the positive button.
     */
    public static final int ACCEPT = 0;
    public static final int ACCEPT_WITH_EVENT = 1;
    public static final int ACCEPT_AND_CANCEL = 2;
    public static final int NO_OPTION = 3;
    /**
     * These keys name the Bundle entries; POSITIVE and NEGATIVE are also set as view tags, which
     * onClick compares to tell the two buttons apart.
     */
    public static final String TYPE = "TYPE";
    public static final String TITLE = "TITLE";
    public static final String MESSAGE = "MESSAGE";
    public static final String POSITIVE = "POSITIVE";
    public static final String NEGATIVE = "NEGATIVE";

    /**
     * Filled in onAttach from the arguments; negative stays null unless type is ACCEPT_AND_CANCEL.
     */
    private int type;
    private String title;
    private String message;
    private String positive;
    private String negative;
    /**
     * Kept as fields so onClick can recolor whichever button was pressed.
     */
    private TextView tvPositive;
    private TextView tvNegative;

    /**
     * Stores no POSITIVE entry, so onAttach reads null for the positive label and that button
     * shows no text unless it is hidden by NO_OPTION.
     */
    public static GeneralInformationDialogFragment newInstance(int type, String title, String message)
    {
        // Create a new fragment
        GeneralInformationDialogFragment dialogFragment = new GeneralInformationDialogFragment();
        // Set the information to create the dialog

        // Create a new bundle for dialog arguments
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        // Add the bundle to dialog
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    /**
     * Stores no NEGATIVE entry, so with ACCEPT_AND_CANCEL the negative button would be shown with
     * a null label.
     */
    public static GeneralInformationDialogFragment newInstance(int type, String title, String message, String positive)
    {
        // Create a new fragment
        GeneralInformationDialogFragment dialogFragment = new GeneralInformationDialogFragment();
        // Create a new bundle for dialog arguments
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        bundle.putString(POSITIVE, positive);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    /**
     * Two-button form; NEGATIVE is read back in onAttach only when type is ACCEPT_AND_CANCEL.
     */
    public static GeneralInformationDialogFragment newInstance(int type, String title, String message, String positive, String negative)
    {
        // Create a new fragment
        GeneralInformationDialogFragment dialogFragment = new GeneralInformationDialogFragment();
        // Create a new bundle for dialog arguments
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        bundle.putString(POSITIVE, positive);
        bundle.putString(NEGATIVE, negative);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The layout supplies the title, message and both button views; the theme gives the dialog
        // its transparent frame.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_fragment_general_information, null);
        alertDialogBuilder.setView(view);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        tvPositive = view.findViewById(R.id.tv_positive);
        tvNegative = view.findViewById(R.id.tv_negative);
        tvTitle.setText(title);
        tvMessage.setText(message);
        tvPositive.setText(positive);
        tvPositive.setTag(POSITIVE);
        tvPositive.setOnClickListener(this);

        // Type picks the button setup. Type 2 shows both buttons split by the vertical line, while
        // types 0 and 1 fall to the last branch with one red positive button.
        if (type == NO_OPTION)
        {
            tvPositive.setVisibility(View.GONE);
        }
        else if (type == ACCEPT_AND_CANCEL)
        {
            // Some customizations in dialog
            tvPositive.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_bottom_white_left_button));
            // Positive becomes a white left button with secondary-colored text, and the negative
            // one becomes the red right button.
            tvPositive.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSecondary));
            view.findViewById(R.id.v_vertical_line).setVisibility(View.VISIBLE);
            tvNegative.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_bottom_red_right_button));
            // Set the data of negative button
            tvNegative.setVisibility(View.VISIBLE);
            tvNegative.setText(negative);
            tvNegative.setTag(NEGATIVE);
            tvNegative.setOnClickListener(this);
        }
        else
        {
            tvPositive.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_bottom_red_button));
            tvNegative.setVisibility(View.GONE);
        }

        return alertDialogBuilder.create();
    }

    @Override
    public void onStart()
    {
        // Runs after the dialog window exists, so its attributes can be changed here to dim what
        // lies behind it to 0.6.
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

    /**
     * onAttach runs before onCreateDialog, so the fields are ready when the layout is filled.
     * getArguments() is null unless the fragment came from a newInstance overload, so creating it
     * any other way fails here.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Get arguments from the bundle
        type = getArguments().getInt(TYPE);
        title = getArguments().getString(TITLE);
        message = getArguments().getString(MESSAGE);
        positive = getArguments().getString(POSITIVE);
        // Save also the negative button
        if (type == ACCEPT_AND_CANCEL)
            negative = getArguments().getString(NEGATIVE);
    }

    @Override
    public void onClick(View view)
    {
        // Get the button clicked from the view tag
        String tag = view.getTag().toString();

        // Dismissal on the last line runs right away, while the listener is fetched from Dialogs
        // only when the delayed task fires, 250 ms later.
        if (tag.equals(POSITIVE))
        {
            // Change the button color to indicate the user click
            tvPositive.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_ontrack));
            // Delay the action
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // For ACCEPT and NO_OPTION no callback is sent, so the click only closes the
                    // dialog.
                    if (type == ACCEPT_WITH_EVENT || type == ACCEPT_AND_CANCEL)
                        Dialogs.getInstance().getListener().onDialogButtonClick(true);
            }
            }, 250);
        }
        else if (tag.equals(NEGATIVE))
        {
            // Change the button color to indicate the user click
            tvNegative.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_ontrack));
            // Delay the action
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (type == ACCEPT_WITH_EVENT || type == ACCEPT_AND_CANCEL)
                        Dialogs.getInstance().getListener().onDialogButtonClick(false);
                }
            }, 250);
        }

        // Dismiss the dialog
        Dialogs.getInstance().dismissDialog(getActivity(), this);
    }
}
