/*
 * Shows the shared shortcut list in a two-column grid and reports the tapped shortcut to the host
 * activity, which must implement ShortcutSelectionListener. The listener starts as a no-op, is set
 * to the host in onAttach and is cleared in onDetach. The adapter is set in onActivityCreated,
 * with the first shortcut checked.
 */
package tordador.filetransfer.become;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

public class ShortcutGridFragment extends BaseFragment {

    private static final ShortcutSelectionListener EMPTY_LISTENER = new ShortcutSelectionListener() {

        @Override
        public void onShortcutSelected(ShortcutObject shortcut) {
            // void
        }

    };

    /**
     * Starts as the no-op listener, so a selection made before onAttach calls nothing.
     */
    private ShortcutSelectionListener listener = EMPTY_LISTENER;

    /**
     * Required no-argument constructor
     */
    public ShortcutGridFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained, so a configuration change builds a new fragment and a new
        // adapter.
        setRetainInstance(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridView = getGridView();

        gridView.setNumColumns(2);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ShortcutGridAdapter adapter = new ShortcutGridAdapter(getActivity(),
                ShortcutObject.SHORTCUTS);
        setGridAdapter(adapter);
        // Position 0 is the first entry of ShortcutObject.SHORTCUTS, which is checked by default.
        setCheckedPosition(0);
    }

    @Override
    public void onGridItemClick(GridView parent, View view, int position, long id) {
        super.onGridItemClick(parent, view, position, id);
        setCheckedPosition(position);
        ShortcutGridAdapter adapter = (ShortcutGridAdapter) getGridAdapter();
        ShortcutObject shortcut = adapter.getItem(position);
        // Redraws the cells so the newly checked position shows, then passes the shortcut to the
        // host.
        adapter.notifyDataSetChanged();
        listener.onShortcutSelected(shortcut);
    }

    private void setCheckedPosition(int position) {
        // Any failure while checking is printed and swallowed, so it never stops the click from
        // reaching the listener.
        try {
            getGridView().setItemChecked(position, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Attaching to a host that is not a ShortcutSelectionListener throws
        // IllegalStateException.
        if (!(activity instanceof ShortcutSelectionListener)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        listener = (ShortcutSelectionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;

    }
}
