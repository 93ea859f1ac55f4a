/*
 * Shows gallery images in a swipeable pager and lets the user share, download or remove them.
 * onCreateView builds the item list from a copy of GalleryItemStore, or from the launching
 * intent's data Uri, and opens the FILE_POSITION page. A scroll listener keeps the action-bar
 * title and share intent in step with the visible page. The options menu offers share only for
 * "local" paths and download only for "remote" ones. Removing an item only drops it from the
 * adapter and records its path; finishWithResult or the Up button returns the recorded paths under
 * FILES_TO_DELETE with result code 20.
 */
package tordador.filetransfer.become.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tordador.filetransfer.become.BtFileTransferApp;
import tordador.filetransfer.become.MyFileProvider;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.filepicker.FilePickerActivity;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerFragment extends BaseGalleryFragment {

    /**
     * Set in onAttach, which throws unless the activity implements TitleListener; the page
     * listener calls it to show each item's name.
     */
    private TitleListener titleListener;
    private Picasso picasso;

    /**
     * Paths of removed items in removal order, returned to the calling activity when the gallery
     * closes.
     */
    private final ArrayList<String> deletedFiles = new ArrayList<>();
    /**
     * Set by the adapter's removeItem; without it no result intent is set on finish.
     */
    private boolean filesDeleted = false;
    /**
     * Compared case-insensitively against "local" and "remote"; it decides whether images load,
     * whether sharing works and which menu items show.
     */
    private String pathType = "local";

    /**
     * Assigned only in onCreateView, so it stays the item at the starting page; later pages update
     * the share intent through the scroll listener instead.
     */
    private GalleryItem currentItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application's shared Picasso instance, which requires the application class to
        // be BtFileTransferApp.
        picasso = ((BtFileTransferApp) getActivity().getApplication()).getPicasso();
    }


    private ViewPager viewPager;
    /**
     * Null until onPrepareOptionsMenu runs, which is why the scroll listener checks it before use.
     */
    private ShareActionProvider shareActionProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_image_pager, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        final ArrayList<GalleryItem> galleryItems = new ArrayList<>();
        int initialPosition = 0;
        Bundle arguments = getArguments();
        pathType = "local";
        if (arguments != null) {
            initialPosition = arguments.getInt("FILE_POSITION", 0);
            pathType = arguments.getString("PATH_TYPE", "local");
            // The items are copied into a new list, so removals in the pager leave the store
            // untouched.
            ArrayList<GalleryItem> inItems = GalleryItemStore.getInstance().getItems();
            if (inItems != null) {
                galleryItems.addAll(inItems);
            } else {
                Intent intent = getActivity().getIntent();
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        galleryItems.add(new GalleryItem(data.toString(), ""));
                    }
                }
            }
        } else {
            // Without arguments the pager holds at most one item, built from the intent's data Uri
            // with an empty name.
            Intent intent = getActivity().getIntent();
            Uri data = intent.getData();
            if (data != null) {
                galleryItems.add(new GalleryItem(data.toString(), ""));
            }
        }

        // get throws IndexOutOfBoundsException when the list is empty or FILE_POSITION is out of
        // range; the catch then leaves the pager with no adapter and currentItem null, and the
        // view is still returned.
        try {
            currentItem = galleryItems.get(initialPosition);
            // The adapter and the scroll listener share the same galleryItems list, so items
            // removed through the adapter are also gone for the listener.
            viewPager.setAdapter(new ImagePagerAdapter(galleryItems, pathType));
            viewPager.setCurrentItem(initialPosition);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                    // A zero offset means the pager has settled on page i. Swiping from page 2 to
                    // 3 reports i=2 with offsets rising toward 1, then i=3 with offset 0, so the
                    // title and share intent change once the new page lands. Page 0 is handled at
                    // every offset.
                    if (i == 0 || v == 0) {
                        GalleryItem item = galleryItems.get(i);
                        // Sharing is kept only for local paths, matching the menu, which hides the
                        // share item otherwise.
                        if (shareActionProvider != null && pathType.equalsIgnoreCase("local")) {
                            shareActionProvider.setShareIntent(createShareIntent(item));
                        }
                        titleListener.setActionBarTitle(item.getName());
                    }
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Always returns an ACTION_SEND intent, but it carries an image only if the item is non-null.
     * On Android N and later it also needs a "file:" path, which is turned into a content Uri from
     * the file provider with a read grant so the receiving app can open it.
     */
    private Intent createShareIntent(GalleryItem gItem) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (gItem != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = gItem.getFile();
                if (file != null) {
                    Uri uri = MyFileProvider.getUriForFile(getActivity(),
                            "tordador.filetransfer.become.provider",
                            gItem.getFile());
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Image");
                }
            } else {
                // Before Android N the stored path string is parsed and sent as the stream Uri as
                // it is.
                Uri imageUri = Uri.parse(gItem.getPath());
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Image");
            }

        }

        return shareIntent;

    }


    /**
     * Each page shows the item at the same index of the shared list.
     */
    private class ImagePagerAdapter extends PagerAdapter {


        private final List<GalleryItem> items;
        private final LayoutInflater inflater;
        private final String pathType;


        ImagePagerAdapter(List<GalleryItem> items, String pathType) {
            this.items = items;
            this.pathType = pathType;
            inflater = LayoutInflater.from(getActivity());
        }


        /**
         * remove matches by equals, that is by path, and drops the first match. The
         * notifyDataSetChanged call, together with getItemPosition returning POSITION_NONE,
         * rebuilds every page, so a counter such as "2 of 5" becomes "2 of 4".
         */
        void removeItem(GalleryItem item) {
            try {
                items.remove(item);
                filesDeleted = true;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            notifyDataSetChanged();
        }

        /**
         * Returns null instead of throwing for a position outside the list, such as page 0 after
         * the last item was removed.
         */
        GalleryItem getItem(int position) {
            try {
                return items.get(position);
            } catch (IndexOutOfBoundsException ioe) {
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Position 2 in a five-item list shows "3 of 5". Only local items get an image; a remote
         * page shows just the counter. Picasso's NO_CACHE and NO_STORE skip reading and writing
         * its memory cache, so every page decodes its image again.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            TextView imageMover = (TextView) imageLayout.findViewById(R.id.image_mover);
            imageMover.setText((position + 1) + " of " + items.size());
            assert imageLayout != null;
            if (items != null) {
                int count = items.size();
                if (count > 0 && count > position) {
                    GalleryItem item = items.get(position);
                    if (pathType.equalsIgnoreCase("local")) {
                        TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
                        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        final RequestCreator creator = picasso.load(item.getPath());
                        creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);

                    }

                }
            }
            // The page view is also returned as the page key that isViewFromObject compares
            // against.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns (POSITION_NONE) so pages are recreated when data changes
            return PagerAdapter.POSITION_NONE;
        }


        /**
         * No adapter state is saved or restored; after recreation the starting page comes from the
         * arguments again.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }


    /**
     * The result of the file picker started for download with request code 2 is not handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Check if parent activity implements our callback interfaces
        if (!(activity instanceof TitleListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        titleListener = (TitleListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Release the reference to the activity's callbacks.
        titleListener = null;
    }

    /**
     * Called from GalleryActivity's back handling. A result is set only if something was removed;
     * otherwise the activity's existing result is left alone. The null checks cover a fragment no
     * longer attached.
     */
    public void finishWithResult() {
        if (filesDeleted) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("FILES_TO_DELETE", deletedFiles);
            Activity activity = getActivity();
            if (activity != null) {
                // Same result code and extra key as the Up-button branch of onOptionsItemSelected.
                activity.setResult(20, intent);
            }
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Runs each time before the menu is shown. With PATH_TYPE "REMOTE", the case-insensitive match
     * hides share and shows download. When currentItem is null, as after a failed setup, both
     * items are hidden, while delete stays visible.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        if (currentItem != null
                && pathType.equalsIgnoreCase("local")) {
            if (currentItem != null) {
                Intent shareIntent = createShareIntent(currentItem);

                if (shareIntent != null && shareActionProvider != null) {
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.gallery_item_download);
        if (currentItem != null
                && pathType.equalsIgnoreCase("remote")) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read once before the switch; both the download and delete branches act on the visible
        // page.
        int position = viewPager.getCurrentItem();
        switch (item.getItemId()) {
            // Opens FilePickerActivity in mode 1 with the item's path and name, for choosing a
            // target without creating folders.
            case R.id.gallery_item_download: {
                ImagePagerAdapter adapter = (ImagePagerAdapter) viewPager.getAdapter();
                GalleryItem galleryItem = adapter.getItem(position);
                // Every page may have been deleted, and the menu still offers download.
                if (galleryItem == null) {
                    return true;
                }
                Intent intent = new Intent(getActivity(), FilePickerActivity.class);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                intent.putExtra("nononsense.intent.DIALOG_TITLE", "Download File To");
                intent.putExtra("nononsense.intent.FILE_PATH", galleryItem.getPath());
                intent.putExtra("nononsense.intent.FILE_NAME", galleryItem.getName());
                intent.putExtra("nononsense.intent.MODE", 1);
                startActivityForResult(intent, 2);
                return true;
            }

            // The file itself is not touched here; only its path is recorded for the caller. With
            // no break, control falls through to the Up check below, which does not match, so
            // false is returned.
            case R.id.gallery_item_delete:
                ImagePagerAdapter adapter = (ImagePagerAdapter) viewPager.getAdapter();

                if (adapter != null) {
                    GalleryItem item1 = adapter.getItem(position);
                    if (item1 != null) {
                        adapter.removeItem(item1);
                        deletedFiles.add(item1.getPath());
                    }
                }
        }

        // The Up button returns the same result as finishWithResult before finishing.
        if (item.getItemId() == android.R.id.home) {
            if (filesDeleted) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("FILES_TO_DELETE", deletedFiles);
                Activity activity = getActivity();
                activity.setResult(20, intent);
            }
            getActivity().finish();
            return true;
        }
        // Delete and any unrecognised item report the selection as not consumed.
        return false;
    }

}
