/*
 * Shows a menu of maintenance actions and opens the matching next dialog through the Dialogs
 * singleton. Each button carries a string tag and shares this fragment's onClick. The document,
 * alarm and book-entry choices open the next dialog and then dismiss this one. More-information
 * opens its dialog without dismissing this menu, and close only dismisses.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class CreateMaintenanceDialogFragment extends DialogFragment implements View.OnClickListener {

  /**
   * Tags set on the buttons; onClick compares them by string equality to pick the action.
   */
  private static final String ALARM      = "ALARM";
  private static final String BOOK_ENTRY = "BOOK_ENTRY";
  private static final String CLOSE      = "CLOSE";
  private static final String DOCUMENT   = "DOCUMENT";
  private static final String MORE_INFORMATION = "MORE_INFORMATION";

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    @SuppressLint("InflateParams")
    final View dialogView   = inflater.inflate(R.layout.dialog_fragment_create_maintenance, null);

    builder.setView(dialogView);

    Button bDocument = dialogView.findViewById(R.id.b_document);

    bDocument.setTag(DOCUMENT);
    bDocument.setOnClickListener(this);

    Button bAlarm = dialogView.findViewById(R.id.b_alarm);

    bAlarm.setTag(ALARM);
    bAlarm.setOnClickListener(this);

    Button bBookEntry = dialogView.findViewById(R.id.b_book_entry);

    bBookEntry.setTag(BOOK_ENTRY);
    bBookEntry.setOnClickListener(this);

    Button bClose = dialogView.findViewById(R.id.b_close);

    bClose.setTag(CLOSE);
    bClose.setOnClickListener(this);

    Button bMoreInformation = dialogView.findViewById(R.id.b_more_info);

    bMoreInformation.setTag(MORE_INFORMATION);
    bMoreInformation.setOnClickListener(this);

    return builder.create();
  }

  @Override
  public void onStart() {
    super.onStart();

    // Adds 60% dimming behind the window on each start, keeping the flags it already has.
    final Window window = getDialog().getWindow();
    final WindowManager.LayoutParams layoutParams = window.getAttributes();

    layoutParams.dimAmount = 0.6f;
    layoutParams.flags    |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    window.setAttributes(layoutParams);
  }

  @Override
  public void onClick(View view) {
    // Every button in this dialog registers this listener with a tag, so each tag lookup has a
    // value.
    final String tag = view.getTag().toString();

    if (tag.equals(CLOSE)) {
      Dialogs.getInstance().dismissDialog(getActivity(), this);
    } else if (tag.equals(MORE_INFORMATION)) {
      // This menu is not dismissed here, unlike the three branches below.
      Dialogs.getInstance().showMaintenanceMoreInformationDialog(getActivity());
    } else if (tag.equals(DOCUMENT)) {
      // The next dialog is shown before this one is dismissed; the alarm and book-entry branches
      // use the same order.
      Dialogs.getInstance().showSelectDocumentTypeDialog(getActivity());

      Dialogs.getInstance().dismissDialog(getActivity(), this);
    } else if (tag.equals(ALARM)) {
      Dialogs.getInstance().showSelectAlarmTypeDialog(getActivity());

      Dialogs.getInstance().dismissDialog(getActivity(), this);
    } else if (tag.equals(BOOK_ENTRY)) {
      Dialogs.getInstance().showTypeBookEntryTitleDialog(getActivity());

      Dialogs.getInstance().dismissDialog(getActivity(), this);
    }
  }

}
