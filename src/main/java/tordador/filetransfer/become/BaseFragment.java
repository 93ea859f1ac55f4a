/*
 * Builds a fragment whose whole view is a GridView made in code, set to single choice, and hands
 * each item click to onGridItemClick for subclasses to override. The grid exists only from
 * onCreateView until onDestroyView, so the adapter getters and setters need the view to have been
 * created.
 */
package tordador.filetransfer.become;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A fragment whose view is a single-choice GridView, the grid counterpart of ListFragment. Item
 * clicks go to onGridItemClick.
 */
public class BaseFragment extends Fragment {

    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = new GridView(getActivity());
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick((GridView) parent, view, position, id);
            }
        });
        return gridView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes getGridView return null until the next onCreateView, and
        // setGridAdapter or getGridAdapter would throw a NullPointerException in that gap.
        gridView = null;
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setGridAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    public ListAdapter getGridAdapter() {
        return gridView.getAdapter();
    }

    /**
     * Called when a grid item is clicked; subclasses override it.
     */
    public void onGridItemClick(GridView parent, View view, int position, long id) {
    }
}
