/*
 * Shows an animated logo with a message while a task runs. newInstance stores the message in the
 * arguments, and onCreateDialog reads it back, loads the GIF into the GifView and builds an
 * AlertDialog around the layout with the app's transparent theme.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;

import lal.adhish.gifprogressbar.GifView;

/**
 * Dialog fragment that shows loading gif while a task is executed.
 */
public class LoadingDialogFragment extends DialogFragment
{
    /**
     * Read from the arguments, so the message survives the system recreating the fragment.
     */
    private String message;

    /**
     * The message is the only argument; a null message leaves the text view empty.
     */
    public static LoadingDialogFragment newInstance(String message)
    {
        // Create a new fragment
        LoadingDialogFragment dialogFragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Requires creation through newInstance, since getArguments() is otherwise null.
        message = getArguments().getString("message");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_fragment_loading, null);
        // The GIF is set before the view goes into the builder, so the animation is in place when
        // the dialog first shows.
        GifView gifView = view.findViewById(R.id.gf_gif);
        gifView.setImageResource(R.drawable.gif_logo);
        ((TextView) view.findViewById(R.id.tv_message)).setText(message);
        alertDialogBuilder.setView(view);

        return alertDialogBuilder.create();
    }
}
