/*
 * Lists the current vehicle's blog entries and opens an entry edit dialog when a row is tapped.
 * The adapter is created once in onCreateView over the blog that DeviceSessionManager returns for
 * its current vehicle, and onResume asks it to redraw. The empty-blog message is shown or hidden
 * only in onCreateView, and the tapped entry is handed on through the OnTrackManager singleton.
 */
package global.ontrack.ontrackpersonal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.adapters.BlogEntriesAdapter;
import global.ontrack.ontrackpersonal.entities.BlogEntry;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

/**
 * Blog entries list fragment
 */
public class MaintenanceBlogFragment extends Fragment {

    /**
     * Kept so that onResume can reach the adapter set in onCreateView.
     */
    private ListView lvBlog;

    /**
     * Constructor
     */
    public MaintenanceBlogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog, container, false);
        TextView tvEmptyBlog = view.findViewById(R.id.tv_empty_blog);
        BlogEntriesAdapter adapter;

        // The empty-blog text is hidden only when the blog already has entries at the moment the
        // view is created.
        if (!DeviceSessionManager.getInstance().getCurrentVehicle().getBlog().isEmpty()) {
            tvEmptyBlog.setVisibility(View.GONE);
        }
        lvBlog = view.findViewById(R.id.lv_blog);
        adapter = new BlogEntriesAdapter(getActivity(), DeviceSessionManager.getInstance().getCurrentVehicle().getBlog());
        lvBlog.setAdapter(adapter);
        // The lambda casts the clicked item to BlogEntry and stores it as the current blog entry
        // before opening the edit dialog, because the dialog call receives only the activity.
        lvBlog.setOnItemClickListener((parent, row, position, id) -> {
            OnTrackManager.getInstance().setCurrentBlogEntry((BlogEntry) parent.getItemAtPosition(position));
            Dialogs.getInstance().showBookEntryEditDialog(getActivity());
        });
        return view;
    }

    @Override
    public void onResume() {
        BlogEntriesAdapter adapter;

        super.onResume();
        adapter = (BlogEntriesAdapter) lvBlog.getAdapter();
        // Redraws the rows from the adapter's data each time the fragment returns to the
        // foreground.
        adapter.notifyDataSetChanged();
    }
}
