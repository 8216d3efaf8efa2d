/*
 * Lets the user pick a document type for the shared current document held by OnTrackManager, as a
 * step between the create-maintenance dialog and the document-number dialog. onCreateDialog first
 * makes sure a current Document exists. It then either starts a GetDocumentTypesTask to fetch the
 * types or, when OnTrackManager already holds them, fills the list at once through
 * setDocumentTypes. Row taps write the chosen type into the current document, and Continue only
 * moves on once that type is set. Selection lives as a flag on each shared DocumentType object, so
 * every path that changes it clears all flags first.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.MaintenanceElementsAdapter;
import global.ontrack.ontrackpersonal.entities.Document;
import global.ontrack.ontrackpersonal.entities.DocumentType;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.GetDocumentTypesTask;
import global.ontrack.ontrackpersonal.utils.Dialogs;

public class SelectDocumentTypeDialogFragment extends DialogFragment implements OnClickListener, OnItemClickListener {
    /**
     * Tags put on the two buttons so the single onClick can tell them apart.
     */
    private static final String BACK = "BACK";
    private static final String CONTINUE = "CONTINUE";
    private ListView lvDocumentTypes;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OnTrackTransparentDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_fragment_select_document_type, null);
        builder.setView(v);
        // An existing current document is reused, so a type chosen earlier stays in place; a new
        // empty Document is made only when none exists yet.
        if (OnTrackManager.getInstance().getCurrentDocument() == null)
            OnTrackManager.getInstance().setCurrentDocument(new Document());
        lvDocumentTypes = v.findViewById(R.id.lv_document_types);
        lvDocumentTypes.setOnItemClickListener(this);
        // The task gets this fragment along with the endpoint path; when the types are already
        // held by OnTrackManager, no request is made and the list is filled directly.
        if (OnTrackManager.getInstance().getDocumentTypes() == null)
            new GetDocumentTypesTask(getActivity(), this).execute("ws/api/web/v1/document-type");
        else
            setDocumentTypes();
        Button bBack = v.findViewById(R.id.b_back);
        bBack.setTag(BACK);
        bBack.setOnClickListener(this);
        Button bContinue = v.findViewById(R.id.b_continue);
        bContinue.setTag(CONTINUE);
        bContinue.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Dims the screen behind the dialog to 60 percent.
        wlp.dimAmount = 0.6f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    public void setDocumentTypes() {
        // All flags are cleared first because the DocumentType objects are shared and may still
        // carry a selection from an earlier use. Then only the type whose id matches the current
        // document's type is marked, so reopening the dialog shows the previous choice.
        for (DocumentType documentType : OnTrackManager.getInstance().getDocumentTypes())
            documentType.setSelected(false);
        if (OnTrackManager.getInstance().getCurrentDocument().getDocumentType() != null) {
            for (DocumentType existingDocumentType : OnTrackManager.getInstance().getDocumentTypes()) {
                if (existingDocumentType.getId() == OnTrackManager.getInstance().getCurrentDocument().getDocumentType().getId()) {
                    existingDocumentType.setSelected(true);
                }
            }
        }
        // A new adapter is built on each call over the same shared list, in the DOCUMENT_TYPES
        // mode of MaintenanceElementsAdapter.
        MaintenanceElementsAdapter maintenanceElementsAdapter = new MaintenanceElementsAdapter(getActivity(), OnTrackManager.getInstance().getDocumentTypes(), MaintenanceElementsAdapter.DOCUMENT_TYPES);
        lvDocumentTypes.setAdapter(maintenanceElementsAdapter);
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        if (tag.equals(BACK)) {
            // Going back discards the document being built, so the flow restarts from the
            // create-maintenance dialog with nothing carried over.
            OnTrackManager.getInstance().setCurrentDocument(null);
            Dialogs.getInstance().showCreateMaintenanceDialog(getActivity());
            Dialogs.getInstance().dismissDialog(getActivity(), this);
        } else if (tag.equals(CONTINUE)) {
            // Continue is blocked until a row has been tapped; in that case the accept dialog is
            // shown and this dialog stays open.
            if (OnTrackManager.getInstance().getCurrentDocument().getDocumentType() != null) {
                Dialogs.getInstance().showTypeDocumentNumberDialog(getActivity());
                Dialogs.getInstance().dismissDialog(getActivity(), this);
            } else {
                Dialogs.getInstance().showAcceptDialog(getActivity(), getString(R.string.ontrack_says), getString(R.string.select_document_type_dialog_fragment_no_selection), getString(R.string.accept), false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Single selection: every flag is cleared before the tapped row is marked, and
        // notifyDataSetChanged redraws the rows so the marks update.
        for (DocumentType documentType : OnTrackManager.getInstance().getDocumentTypes())
            documentType.setSelected(false);
        DocumentType documentType = (DocumentType) adapterView.getItemAtPosition(i);
        documentType.setSelected(true);
        ((MaintenanceElementsAdapter) adapterView.getAdapter()).notifyDataSetChanged();
        OnTrackManager.getInstance().getCurrentDocument().setDocumentType(documentType);
    }
}
