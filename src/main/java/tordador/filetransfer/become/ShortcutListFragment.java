/*
 * Lists the shared shortcuts in a single-choice list on a card background and hands the tapped one
 * to the host activity, which must implement ShortcutSelectionListener. On Android 6 and later, a
 * tap first checks storage write permission. Without it, the fragment asks the activity to request
 * read and write access with MainActivity.STORAGE_PERMISSION_REQUEST and does not pass the
 * selection on.
 */
package tordador.filetransfer.become;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.ListView;

public class ShortcutListFragment extends ListFragment {

    private static final ShortcutSelectionListener EMPTY_LISTENER = new ShortcutSelectionListener() {

        @Override
        public void onShortcutSelected(ShortcutObject shortcut) {
            // void
        }

    };

    /**
     * The no-op listener stands in until onAttach sets the host.
     */
    private ShortcutSelectionListener listener = EMPTY_LISTENER;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Set card background
        getView().setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.background_card));


        // Dividers are 3 pixels high. Single-choice mode keeps only one row checked, so
        // setCheckedPosition moves the highlight.
        getListView().setDividerHeight(3);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ShortcutListAdapter adapter = new ShortcutListAdapter(getActivity(),
                ShortcutObject.SHORTCUTS);
        setListAdapter(adapter);
        // Checks the first shortcut, index 0 of ShortcutObject.SHORTCUTS, when the list is first
        // filled.
        setCheckedPosition(0);
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {
        super.onListItemClick(parent, view, position, id);
        setCheckedPosition(position);
        ShortcutListAdapter adapter = (ShortcutListAdapter) getListAdapter();
        ShortcutObject shortcut = adapter.getItem(position);
        adapter.notifyDataSetChanged();


        // Below API 23, permissions are granted at install, so the selection goes straight to the
        // listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasStorage = getActivity().checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasStorage != PackageManager.PERMISSION_GRANTED) {
                // The request goes through the activity, so its result reaches the activity's
                // permission callback with this request code. The tap itself is not replayed here.
                getActivity().requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MainActivity.STORAGE_PERMISSION_REQUEST);

            } else {
                this.listener.onShortcutSelected(shortcut);
            }

        } else {
            this.listener.onShortcutSelected(shortcut);
        }


    }

    private void setCheckedPosition(int position) {
        try {
            // A failure in checking the row is printed and swallowed so the click path goes on.
            getListView().setItemChecked(position, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host that does not implement ShortcutSelectionListener makes attach throw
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
