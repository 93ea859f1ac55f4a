/*
 * Adapter for the documents list. It shows each FileItem's icon, name, size and modification date,
 * and keeps its row highlight and checkbox in step with the item's selected flag. Each type filter
 * rebuilds the visible items list from originalItems. Filters therefore replace one another rather
 * than narrowing step by step. The fragment calls notifyDataSetChanged after every filter to
 * redraw the list.
 */
package tordador.filetransfer.become.documents;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import tordador.filetransfer.become.FileBrowserCallback;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.FileShareUtils;
import tordador.filetransfer.become.R;
import tordador.filetransfer.become.search.BaseFileAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Displays documents files
 */
class DocumentsAdapter extends BaseFileAdapter {

    DocumentsAdapter(Activity activity, FileBrowserCallback options,
                      List<FileItem> data, int viewMode) {
        super(activity, options, data, viewMode);
    }

    /**
     * Matching ignores case, so "Report.PDF" and "report.pdf" both pass. The previous items list
     * is emptied and then replaced by the new list. The other filters follow the same pattern with
     * their own extensions.
     */
    public void filterPdf(){
        List<FileItem> pdf = new ArrayList<>();
        for (FileItem item : originalItems) {
            if(item.getName().toLowerCase().endsWith(".pdf"))
                pdf.add(item);
        }
        items.clear();
        items = pdf;
    }

    public void filterDoc(){
        List<FileItem> docx = new ArrayList<>();
        for (FileItem item : originalItems) {
            String name = item.getName().toLowerCase();
            if(name.endsWith(".doc") || name.endsWith(".docx"))
                docx.add(item);
        }
        items.clear();
        items = docx;
    }
    /**
     * Matches ".xls" and ".xlsx"; a name such as "data.xlsm" fails both checks and is left out.
     */
    public void filterSpreadsheet(){
        List<FileItem> xlsx = new ArrayList<>();
        for (FileItem item : originalItems) {
            String name = item.getName().toLowerCase();
            if(name.endsWith(".xls") || name.endsWith(".xlsx"))
                xlsx.add(item);
        }
        items.clear();
        items = xlsx;
    }
    public void filterPresentation(){
        List<FileItem> ppt = new ArrayList<>();
        for (FileItem item : originalItems) {
            String name = item.getName().toLowerCase();
            if(name.endsWith(".ppt") || name.endsWith(".pptx"))
                ppt.add(item);
        }
        items.clear();
        items = ppt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // The first use of a row inflates the layout and caches its child views in a ViewHolder
        // tag. Recycled rows reuse that holder, so findViewById runs once per row view.
        if (convertView == null) {
            // inflate the layout
            convertView = inflater.inflate(R.layout.list_docs, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.docs_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.docs_name);
            viewHolder.size = (TextView) convertView.findViewById(R.id.docs_size);
            viewHolder.lastModified = (TextView) convertView
                    .findViewById(R.id.docs_lastmodified);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // store the holder with the view.
            convertView.setTag(viewHolder);
        } else {
            // reuse the old view
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final TableRow row = (TableRow) convertView.findViewById(R.id.item_row_layout);

        final FileItem item = getFile(position);
        // If there is no item at this position, the view is returned as it stands, which for a
        // recycled row means its previous content.
        if (item == null) {
            return convertView;
        }
        // The listener is replaced before setChecked is called further down. A recycled checkbox
        // would otherwise still carry a listener bound to the item it showed before, and
        // setChecked would change that item's selected flag.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    item.selected = true;
                    row.setBackgroundResource(R.color.color_list_item_selected);
                } else {
                	row.setBackgroundResource(0);
                    item.selected = false;
                }
            }

        });
        
        String fileName = item.getName();
        viewHolder.name.setText(fileName);
        viewHolder.icon.setImageBitmap(FileShareUtils.getFileIcon(activity.getResources(), fileName));
        viewHolder.size.setText(FileShareUtils.formatFileSize(item.length()));
       
        // java.io.File.lastModified returns 0 when the file cannot be read, so such a file shows
        // the epoch date.
        Date lastModDate = new Date(item.file.lastModified());
        viewHolder.lastModified.setText(dateFormat.format(lastModDate));

        // Sets the highlight directly and also through setChecked, whose listener writes the same
        // value back to item.selected.
        if (item.selected) {
        	row.setBackgroundResource(R.color.color_list_item_selected);
            viewHolder.checkBox.setChecked(true);
        } else {
        	row.setBackgroundResource(0);
            viewHolder.checkBox.setChecked(false);
        }
        return convertView;
    }
}
