/*
 * Runs the wizard step, between the name step and the radius step, where the area is set to
 * fence-in or fence-out. The choice is written to the shared CreateAreaManager as soon as a type
 * button is tapped. Two mirrored button styles show which type is active. When the dialog opens,
 * the styles are set from the stored value, so going back and forward keeps the earlier choice.
 * Next opens the radius and center step, and Back returns to the name step.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.CreateAreaManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class AddAreaSetAreaTypeDialogFragment extends DialogFragment implements View.OnClickListener
{

    private static final String NEXT = "NEXT";
    private static final String BACK = "BACK";
    private static final String FENCE_IN = "FENCE_IN";
    private static final String FENCE_OUT = "FENCE_OUT";
    /**
     * Both type buttons are kept as fields so either style method can restyle the pair together.
     */
    private Button bFenceIn;
    private Button bFenceOut;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_add_area_set_area_type, null);
        builder.setView(view);
        bFenceIn = view.findViewById(R.id.b_fence_in);
        bFenceIn.setTag(FENCE_IN);
        bFenceIn.setOnClickListener(this);
        bFenceOut = view.findViewById(R.id.b_fence_out);
        bFenceOut.setTag(FENCE_OUT);
        bFenceOut.setOnClickListener(this);
        // Starts from the stored value so the highlighted button matches the current wizard state,
        // including when an existing area is being edited or the user has come back from a later
        // step.
        if(CreateAreaManager.getInstance().isFenceIn()) setFenceInButtons();
        else setFenceOutButtons();
        Button button = view.findViewById(R.id.b_next);
        button.setTag(NEXT);
        button.setOnClickListener(this);
        button = view.findViewById(R.id.b_back);
        button.setTag(BACK);
        button.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.60f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    /**
     * Marks fence-in as selected: solid secondary fill with white text, while fence-out gets a
     * green-bordered outline with secondary-coloured text. setFenceOutButtons mirrors this with
     * the highlight colour and a red border, and because each method sets both buttons, one call
     * fully replaces the previous styling.
     */
    private void setFenceInButtons()
    {
        bFenceIn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSecondary));
        bFenceIn.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        bFenceOut.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_rectangle_green_border));
        bFenceOut.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSecondary));
    }

    private void setFenceOutButtons()
    {
        bFenceOut.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorHighlight));
        bFenceOut.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        bFenceIn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_rectangle_red_border));
        bFenceIn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorHighlight));
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getTag().toString())
        {
            case FENCE_IN:
                // Each type button saves the choice and restyles at once; no separate confirmation
                // is needed before Next.
                CreateAreaManager.getInstance().setFenceIn(true);
                setFenceInButtons();
                break;

            case FENCE_OUT:
                CreateAreaManager.getInstance().setFenceIn(false);
                setFenceOutButtons();
                break;

            case NEXT:
                // Next and Back each dismiss this dialog first and then open the neighbouring
                // step.
                Dialogs.getInstance().dismissDialog(getActivity(), this);
                Dialogs.getInstance().showAddSetRadiusAndAreaDialog(getActivity());
                break;

            case BACK:
                Dialogs.getInstance().dismissDialog(getActivity(), this);
                Dialogs.getInstance().showAddAreaTypeNameDialog(getActivity());
                break;
        }
    }

}
