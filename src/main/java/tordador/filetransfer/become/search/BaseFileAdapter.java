/*
 * Backs a file list view with two lists of the same FileItem objects. The view shows items, which
 * getCount, getFile and the selection methods read. originalItems holds the full set that
 * filtering and resetItems start from. The constructor sorts the given list by viewMode and copies
 * it into both lists. addItem, removeItem, removeItems and replaceItem change both lists so they
 * stay in step. The filter narrows items by name off the UI thread, and publishResults swaps in
 * the result, so writes to originalItems are done under filterLock.
 */
package tordador.filetransfer.become.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import tordador.filetransfer.become.FileBrowserCallback;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.FileItemComparator;
import tordador.filetransfer.become.FileShareUtils;
import tordador.filetransfer.become.SortModeStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.ExtensionFileComparator;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.comparator.SizeFileComparator;

/**
 * List Adapter which displays file information in the list
 */
public abstract class BaseFileAdapter extends ArrayAdapter{
	/**
	 * Created on the first getFilter call and then reused, so every filter request goes through
	 * one Filter instance.
	 */
	private Filter filter;
	/**
	 * Set only by selectAll and deselectAll; ticking single rows by hand never changes it.
	 */
	private boolean allSelected = false;
	/**
	 * Guards originalItems, which the UI thread changes while performFiltering copies it on the
	 * filter's worker thread; items itself is not guarded.
	 */
	private final Object filterLock = new Object();
	/**
	 * Caches a row's child views in the row's tag, so a subclass getView can refill a recycled row
	 * without looking the views up again.
	 */
	public static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView size;
		public TextView lastModified;
		public CheckBox checkBox;
	}
    protected List<FileItem> items = new ArrayList<FileItem>();//items to be displayed in the list
    protected List<FileItem> originalItems = new ArrayList<FileItem>();//items backup of the above
    /**
     * Thumbnail size that subclasses pass to fileActions.loadThumbnail.
     */
    protected int iconSize=48;
    protected final LayoutInflater inflater;
    protected final Activity activity;
    protected final FileBrowserCallback fileActions;
    /**
     * Formats as abbreviated month, two-digit day, four-digit year, then 12-hour time with an
     * AM/PM marker.
     */
    protected final SimpleDateFormat dateFormat;
    
	/**
	 * Sends ArrayAdapter's add to addItem, so the item lands at the front of both lists; a
	 * non-FileItem argument throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public void add(Object obj){
		addItem((FileItem)obj);
	}
    /**
     * Reads items rather than ArrayAdapter's own storage, so positions refer to the filtered view,
     * and an out-of-range position gives null through getFile.
     */
    public Object getItem(int location){
    	return getFile(location);
    }
    
   /**
    * Sends ArrayAdapter's remove to removeItem, so the item leaves both lists and the view is
    * notified.
    */
   @SuppressWarnings("unchecked")
	public void remove(Object object){
		removeItem((FileItem)object);
	}
    /**
     * Passes 0 as the layout resource because rows are inflated by the subclass getView, not by
     * ArrayAdapter.
     */
    protected BaseFileAdapter(Activity context, FileBrowserCallback fileActions, List<FileItem> items, int viewMode){
        super(context,0);
        activity = context;
        inflater = LayoutInflater.from(context);
        this.fileActions = fileActions;
        dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        // viewMode picks the initial sort: 0 to 3 choose a comparator, any other value keeps the
        // given order. The sort reorders the caller's list in place.
        switch (viewMode) {
        case 0:
        	Collections.sort(items, new FileItemComparator(new CompositeFileComparator(
        			DirectoryFileComparator.DIRECTORY_COMPARATOR, NameFileComparator.NAME_INSENSITIVE_COMPARATOR)));
			break;
        	
        case 1:
        	Collections.sort(items, new FileItemComparator(SizeFileComparator.SIZE_COMPARATOR));
			break;
        	
        case 2:
        	Collections.sort(items, new FileItemComparator(ExtensionFileComparator.EXTENSION_COMPARATOR));
			break;
        	
		case 3:
        	Collections.sort(items, new FileItemComparator(LastModifiedFileComparator.LASTMODIFIED_COMPARATOR));
			break;
		default:
			break;
		}
        // Both lists get the same objects, so setting selected on an item is seen through either
        // list.
        for (FileItem file : items) {	
			this.items.add(file);
			originalItems.add(file);
		}
        // Also fills ArrayAdapter's internal storage, but getCount and getItem are overridden to
        // read items, so the display follows items.
        addAll(this.items);
    }
    
    /**
     * Removes old by equals from both lists and inserts current at index in each. index must be
     * between 0 and the list size after removal, or add throws IndexOutOfBoundsException.
     * notifyDataSetChanged is not called here.
     */
    public void replaceItem(FileItem old, FileItem current, int index){
        items.remove(old);
        items.add(index, current);
        synchronized (filterLock) {
            originalItems.remove(old);
            originalItems.add(index, current);
        }
	}

    /**
     * Scans only the shown items, so under an active filter the result is limited to matching
     * names.
     */
    public List<FileItem> getImageItems(){
    	List<FileItem> imageItems = new ArrayList<FileItem>();
    	for (FileItem item : getItems()) {
			if(FileShareUtils.isImageFile(item.getName())){
				imageItems.add(item);
			}
		}
    	return imageItems;
    }
    /**
     * Any exception is printed and swallowed; in that case notifyDataSetChanged is skipped.
     */
    public void addItem(FileItem item){
        try{
        	//adds an item at the beginning of the list
        	items.add(0, item);
            synchronized (filterLock) { originalItems.add(0, item); }
            notifyDataSetChanged();
        }catch (Throwable e) {
        	e.printStackTrace();
		}
    }

    /**
     * The view is notified even when the removal threw.
     */
    public void removeItem(FileItem item){
        try{
        	items.remove(item);
            synchronized (filterLock) { originalItems.remove(item); }
        }catch (Throwable e) {
        	e.printStackTrace();
		}
        notifyDataSetChanged();
    }
    /**
     * Copies the full set back into the shown list without notifying the view; an empty
     * originalItems leaves items as it is.
     */
    public void resetItems(){
		if(originalItems.size() > 0){
			items.clear();
			items.addAll(originalItems);
		}
	}
    public Filter getFilter(){
    	if(filter == null){
    		filter = new Filter() {
				
				@SuppressWarnings("unchecked")
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					// constraint must not be null. Matching is a case-insensitive substring test
					// on item.getName().
					String filterString = constraint.toString().toLowerCase();
					if(originalItems == null){
						synchronized (filterLock) {
							originalItems = new ArrayList<FileItem>(items);
						}
					}
					ArrayList<FileItem> allItems = null;
					synchronized (filterLock) {
						// The copy is taken under the lock, so the loop below cannot meet an add
						// or remove made on the UI thread meanwhile.
						allItems = new ArrayList<FileItem>(originalItems);
					}
					int count = allItems.size();
					ArrayList<FileItem> resultList = new ArrayList<FileItem>();
					// Both sides are lowercased, so the constraint "Pic" matches "MyPicture.jpg".
					for (int i = 0; i < count; i++) {
						FileItem file = allItems.get(i);
						if(file.getName().toLowerCase().contains(filterString))
							resultList.add(file);
					}
					filterResults.values = resultList;
					filterResults.count = resultList.size();
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults filterResults) {
					// Only items is replaced and originalItems is kept, so a later filter or
					// resetItems still starts from every item. With zero matches the view is
					// invalidated instead of notified.
					items = (List<FileItem>) filterResults.values;
					if(filterResults.count > 0)
						notifyDataSetChanged();
					else
						notifyDataSetInvalidated();
				}
			};
    	}
		return filter;
    }
	/**
	 * Removes each file by equals from both lists; an exception stops the loop partway, but
	 * notifyDataSetChanged still runs.
	 */
	public void removeItems(List<FileItem> files){
		try{
			for (FileItem file : files) {
				items.remove(file);
				synchronized (filterLock) { originalItems.remove(file); }
			}
        }catch (Throwable e) {
        	e.printStackTrace();
		}
        notifyDataSetChanged();
	}
	/**
	 * Sorts copies of items and originalItems on a new thread, so the filter and resetItems keep
	 * the order, then puts them in place and notifies on the UI thread. An
	 * IllegalArgumentException from the comparator skips both saving sortmode and the refresh.
	 */
	public void sortItems(final Comparator<FileItem> comparator, final int sortmode) {
		// The copies are taken on the calling thread before the worker starts, so the sort works
		// on a snapshot of both lists.
		final List<FileItem> sortedItems = new ArrayList<FileItem>(items);
		final List<FileItem> sortedOriginals = new ArrayList<FileItem>(originalItems);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Collections.sort(sortedItems, comparator);
					Collections.sort(sortedOriginals, comparator);
					((SortModeStore) activity.getApplication()).setSortMode(sortmode);
					// The lists are swapped on the UI thread because the list view reads items
					// there.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							items = sortedItems;
							synchronized (filterLock) { originalItems = sortedOriginals; }
							notifyDataSetChanged();
						}
					});
				} catch (IllegalArgumentException e) {
				}
			}
		}).start();
		
	}

	/**
	 * Marks only the shown items, so items hidden by a filter stay unselected; the view is not
	 * notified here.
	 */
	public void selectAll(){
		for (FileItem item : items) {
			item.selected = true;
		}
		allSelected = true;
	}
	public void deselectAll(){
		for (FileItem item : items) {
			item.selected = false;
		}
		allSelected = false;
	}
	public boolean isAllSelected(){
		return allSelected;
	}
	/**
	 * Reads items, so selected items hidden by the current filter are left out.
	 */
	public List<FileItem> getSelectedItems(){
		List<FileItem> selectedItems = new ArrayList<FileItem>();
		for (FileItem item : items) {
			if(item.selected){
				selectedItems.add(item);
			}
		}
		return selectedItems;
	}
	public int getCount() {
	    return items.size();
	}
	/**
	 * Any failure, such as an out-of-range position, returns null instead of throwing.
	 */
	public FileItem getFile(int position){
        try{
            return items.get(position);
        }catch (Throwable e) {
        	return null;
		}
    }

    public List<FileItem> getItems(){
        return items;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}
}
