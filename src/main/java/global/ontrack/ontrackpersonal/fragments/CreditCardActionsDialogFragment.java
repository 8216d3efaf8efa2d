/*
 * Offers make-preferred, delete and cancel actions for the credit card currently selected in
 * OnTrackManager. Make-preferred and delete first register a listener on the Dialogs singleton and
 * then show a yes/no confirmation that names the card number. On yes, the listener starts a
 * network task with the card id and passes this fragment to it. deleteCreditCard and
 * makePreferredCreditCard bring the cached user's card list into line, ask the hosting
 * PaymentsActivity to refresh, and dismiss this dialog.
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
import global.ontrack.ontrackpersonal.activities.PaymentsActivity;
import global.ontrack.ontrackpersonal.entities.CreditCard;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.DeleteCreditCardTask;
import global.ontrack.ontrackpersonal.tasks.MakePreferredCreditCardTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class CreditCardActionsDialogFragment extends DialogFragment implements View.OnClickListener {

  /**
   * Tags set on the three buttons and compared by string equality in onClick.
   */
  private static final String CANCEL         = "CANCEL";
  private static final String DELETE         = "DELETE";
  private static final String MAKE_PREFERRED = "MAKE_PREFERRED";

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder builder    = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
    final LayoutInflater      inflater   = getActivity().getLayoutInflater();
    @SuppressLint("InflateParams")
    final View                dialogView = inflater.inflate(R.layout.dialog_fragment_credit_card_actions, null);

    builder.setView(dialogView);

    Button bMakePreferred = dialogView.findViewById(R.id.b_make_preferred);

    bMakePreferred.setTag(MAKE_PREFERRED);
    bMakePreferred.setOnClickListener(this);

    Button bDelete        = dialogView.findViewById(R.id.b_delete);

    bDelete.setTag(DELETE);
    bDelete.setOnClickListener(this);

    Button bCancel        = dialogView.findViewById(R.id.b_cancel);

    bCancel.setTag(CANCEL);
    bCancel.setOnClickListener(this);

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

  /**
   * Removes the first card in the cached list that equals the selected card; if none matches, the
   * list is unchanged. The host must be a PaymentsActivity for the refresh cast to succeed.
   */
  public void deleteCreditCard() {
    OnTrackManager.getInstance().getUser().getCreditCards().
        remove(OnTrackManager.getInstance().getSelectedCreditCard());

    ((PaymentsActivity)getActivity()).refreshCreditCards();

    Dialogs.getInstance().dismissDialog(getActivity(), CreditCardActionsDialogFragment.this);
  }

  /**
   * Clears the flag on every cached card first, so only the selected card ends up preferred when
   * it is in that list.
   */
  public void makePreferredCreditCard() {
    for (CreditCard creditCard : OnTrackManager.getInstance().getUser().getCreditCards())
      creditCard.setPreferred(false);

    OnTrackManager.getInstance().getSelectedCreditCard().setPreferred(true);

    ((PaymentsActivity)getActivity()).refreshCreditCards();

    Dialogs.getInstance().dismissDialog(getActivity(), CreditCardActionsDialogFragment.this);
  }

  @Override
  public void onClick(View view) {
    final String tag = view.getTag().toString();

    if (tag.equals(MAKE_PREFERRED)) {
      // The listener is registered before the confirmation is shown, so it is in place when the
      // user answers; a "no" answer does nothing.
      Dialogs.getInstance().setListener(new Dialogs.DialogActionButtonListener() {

        @Override
        public void onDialogButtonClick(boolean accepted) {
          if (accepted) {
            final MakePreferredCreditCardTask makePreferredCreditCardTask =
                new MakePreferredCreditCardTask(getActivity(), CreditCardActionsDialogFragment.this);

            // Sends the selected card id and the user's person-role id as strings; both are read
            // when the user confirms, not when the dialog opened.
            makePreferredCreditCardTask.execute("ws/api/web/v1/payment/set-default-credit-card",
                                                "fk_credit_card", String.valueOf(OnTrackManager.getInstance().getSelectedCreditCard().getId()),
                                                "fk_person_role", String.valueOf(OnTrackManager.getInstance().getUser().getFkPersonRole()));
          }
        }
      });

      // The confirmation message is formatted with the selected card's number.
      Dialogs.getInstance().showAcceptCancelDialog(getActivity(), getString(R.string.ontrack_says),
                                                   getString(R.string.payments_activity_make_preferred_confirmation,
                                                   OnTrackManager.getInstance().getSelectedCreditCard().getNumber()),
                                                   getString(R.string.yes), getString(R.string.no), false);
    } else if (tag.equals(DELETE)) {
      // Same confirm-then-run pattern as make-preferred, but with the delete task.
      Dialogs.getInstance().setListener(new Dialogs.DialogActionButtonListener() {

        @Override
        public void onDialogButtonClick(boolean accepted) {
          if (accepted) {
            final DeleteCreditCardTask deleteCreditCardTask =
                new DeleteCreditCardTask(getActivity(), CreditCardActionsDialogFragment.this);

            // Delete sends only the card id.
            deleteCreditCardTask.execute("ws/api/web/v1/payment/delete-credit-card",
                                         "fk_credit_card", String.valueOf(OnTrackManager.getInstance().getSelectedCreditCard().getId()));
          }
        }
      });

      Dialogs.getInstance().showAcceptCancelDialog(getActivity(), getString(R.string.ontrack_says),
                                                   getString(R.string.payments_activity_delete_confirmation,
                                                   OnTrackManager.getInstance().getSelectedCreditCard().getNumber()),
                                                   getString(R.string.yes), getString(R.string.no), false);
    } else if (tag.equals(CANCEL)) {
      // Cancel dismisses without touching the selected card or the cached list.
      Dialogs.getInstance().dismissDialog(getActivity(), this);
    }
  }

}
