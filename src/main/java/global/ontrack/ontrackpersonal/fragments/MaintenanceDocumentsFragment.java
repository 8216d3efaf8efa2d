/*
 * Shows the current vehicle's documents in a list and opens a document edit dialog when a row is
 * tapped. onCreateView builds the adapter once over the documents that DeviceSessionManager
 * returns for its current vehicle. onResume redraws the list and sets the "no documents" text from
 * the adapter's count. The tapped document is stored in the OnTrackManager singleton before the
 * dialog is shown.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.DocumentsAdapter;
import global.ontrack.ontrackpersonal.entities.Document;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

/**
 * Documents list fragment
 */
public class MaintenanceDocumentsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * A field because onResume needs the adapter attached in onCreateView. It is null until
     * onCreateView has run.
     */
    private ListView lvDocuments;

    /**
     * Constructor
     */
    public MaintenanceDocumentsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_documents, container, false);
        TextView tvNoDocuments = view.findViewById(R.id.tv_no_documents);
        DocumentsAdapter adapter;

        // The empty message is hidden if documents exist when the view is created, and checked again
        // on resume.
        if (!DeviceSessionManager.getInstance().getCurrentVehicle().getDocuments().isEmpty()) {
            tvNoDocuments.setVisibility(View.GONE);
        }
        lvDocuments = view.findViewById(R.id.lv_documents);
        adapter = new DocumentsAdapter(getActivity(), DeviceSessionManager.getInstance().getCurrentVehicle().getDocuments());
        lvDocuments.setAdapter(adapter);
        lvDocuments.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        DocumentsAdapter adapter;

        super.onResume();
        adapter = (DocumentsAdapter) lvDocuments.getAdapter();
        adapter.notifyDataSetChanged();
        // This line both shows and hides the message, so it appears again if the list has become
        // empty since the view was created. For example, with zero rows isEmpty() is true and the
        // text becomes VISIBLE.
        getView().findViewById(R.id.tv_no_documents).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the adapter holding Document items. The chosen item is passed to the
        // edit dialog through the shared current document, not as an argument.
        Document document = (Document) parent.getItemAtPosition(position);
        OnTrackManager.getInstance().setCurrentDocument(document);
        Dialogs.getInstance().showDocumentEditDialog(getActivity());
    }
}
