/*
 * A dialog step asks for the area's name. Next rejects an empty field with an inline error;
 * otherwise it stores the text in the shared CreateAreaManager and opens the area-type step. Back
 * closes the dialog and calls reset() on CreateAreaManager instead of opening another step.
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
import global.ontrack.ontrackpersonal.managers.CreateAreaManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class AddAreaTypeNameDialogFragment extends DialogFragment implements View.OnClickListener {
	
	private static final String NEXT = "NEXT";
	private static final String BACK = "BACK";
	
	private EditText etAreaName;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
		
		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_add_area_type_name, null);
		
		builder.setView(view);
		
		etAreaName = view.findViewById(R.id.et_area_name);
		
		// A name stored earlier is filled back in, for example when the user returns from the
		// area-type step.
		if (CreateAreaManager.getInstance().getName() != null) {
			etAreaName.setText(CreateAreaManager.getInstance().getName());
		}
		
		Button bNext = view.findViewById(R.id.b_next);
		bNext.setTag(NEXT);
		bNext.setOnClickListener(this);
		Button bBack = view.findViewById(R.id.b_back);
		bBack.setTag(BACK);
		bBack.setOnClickListener(this);
		
		return builder.create();
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Same background dimming to 60% as the other area steps, applied once the dialog window
		// exists.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.dimAmount = 0.6f;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(windowParams);
		
	}
	
	@Override
	public void onClick(View view) {
		
		String action = view.getTag().toString();
		
		switch (action) {
			case NEXT:
				// Only an empty string is rejected; a name made only of spaces passes and is
				// stored as typed.
				if (!etAreaName.getText().toString().isEmpty()) {
					CreateAreaManager.getInstance().setName(etAreaName.getText().toString());
					Dialogs.getInstance().dismissDialog(getActivity(), this);
					Dialogs.getInstance().showAddAreaSetAreaTypeDialog(getActivity());
				} else {
					etAreaName.setError(getString(R.string.areas_activity_must_type_name));
				}
				
				break;
			case BACK:
				Dialogs.getInstance().dismissDialog(getActivity(), this);
				// This step opens no further dialog; it dismisses itself and calls reset() on the
				// shared CreateAreaManager.
				CreateAreaManager.getInstance().reset();
				break;
		}
		
	}
	
}
