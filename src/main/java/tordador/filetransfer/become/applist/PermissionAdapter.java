/*
 * Builds one list row per permission group that a package's requested permissions belong to, each
 * row showing the group's description. The constructor does all the work once. Each requested
 * permission is mapped to its group, and the row is keyed by a readable label when one is known,
 * or else by the raw group name. Permissions that belong to no group, or that cannot be resolved,
 * add nothing. Rows follow the HashMap's iteration order. getItem and getView both rebuild that
 * order on each call, and it stays the same because the map is not changed after construction.
 */
package tordador.filetransfer.become.applist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tordador.filetransfer.become.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

class PermissionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Keyed by label or group name, so several permissions in one group make a single row; a later
     * put replaces the earlier description.
     */
    private final Map<String, String> permissionDescriptions = new HashMap<String, String>();
    private static final Map<String, String> groupLabels = new HashMap<String, String>();
	
	static{
		groupLabels.put("android.permission-group.LOCATION", "LOCATION");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			groupLabels.put("android.permission-group.CAMERA", "CAMERA");
			groupLabels.put("android.permission-group.CALENDAR", "CALENDAR");
			groupLabels.put("android.permission-group.MICROPHONE", "MICROPHONE");
		}else{
			groupLabels.put("android.permission-group.SYSTEM_TOOLS", "SYSTEM TOOLS");
			groupLabels.put("android.permission-group.ACCOUNTS", "ACCOUNTS");
			groupLabels.put("android.permission-group.COST_MONEY", "COST MONEY");
			groupLabels.put("android.permission-group.DEVELOPMENT_TOOLS", "DEVELOPMENT TOOLS");
			groupLabels.put("android.permission-group.HARDWARE_CONTROLS", "HARDWARE CONTROLS");
			groupLabels.put("android.permission-group.MESSAGES", "MESSAGES");
			groupLabels.put("android.permission-group.NETWORK", "NETWORK");
			groupLabels.put("android.permission-group.PERSONAL_INFO", "PERSONAL INFO");
			groupLabels.put("android.permission-group.PHONE_CALLS", "PHONE_CALLS");	
		}
		groupLabels.put("android.permission-group.STORAGE", "STORAGE");
		
	}
	
    public PermissionAdapter(Context context, PackageManager packageManager, String pkgName){
        inflater = LayoutInflater.from(context);
        
        PackageInfo pkgInfo = null;
        try{
            // An unknown package is logged and leaves the adapter with no rows.
            pkgInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(pkgInfo != null){
            String[] requestedPermissions = pkgInfo.requestedPermissions;
            // A package that requests no permissions has a null or empty array and gives no rows.
            if(requestedPermissions != null && requestedPermissions.length > 0){
                for(String perm : requestedPermissions){
                    try {
                    	// Only NameNotFoundException is caught here, so one unknown permission or
                    	// group skips just that permission and the loop goes on.
                    	PermissionInfo info = packageManager.getPermissionInfo(perm, PackageManager.GET_META_DATA);
	                    
	                    if(info != null){
	                        if(info.group != null){
        	                    PermissionGroupInfo permGrp = packageManager.getPermissionGroupInfo(info.group, PackageManager.GET_META_DATA);
        	                    if(permGrp != null){
        	                        // A group that defines no description, such as an app's own, gets
        	                        // an empty one.
        	                        CharSequence description = permGrp.loadDescription(packageManager);
        	                        String groupDescription = description != null ? description.toString() : "";
        	                        if(groupLabels.containsKey(permGrp.name)){
        	                            permissionDescriptions.put(groupLabels.get(permGrp.name), groupDescription);
        	                        }else{
        	                            permissionDescriptions.put(permGrp.name, groupDescription);
        	                        }
        	                    } 
	                        }
	                        
	                    } 
                    } catch (PackageManager.NameNotFoundException e) {
                    	e.printStackTrace();
                    }
                }
            }
        }
    }
    
    @Override
    public int getCount() {
        return permissionDescriptions.size();
    }

    @Override
    public Object getItem(int position) {
        Object rowItem = null;
        try{
            // Copies the entries into an array on every call, so each call costs time linear in
            // the row count.
            Entry<String, String>[] entryHolder = new Entry[permissionDescriptions.size()];
	        permissionDescriptions.entrySet().toArray(entryHolder);
	        List<Entry<String, String>> entryList = Arrays.asList(entryHolder);
	        rowItem = entryList.get(position);
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }
        return rowItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the lookups run only when a
        // row is first inflated.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.permission_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.permission_group);
            holder.descView = (TextView)convertView.findViewById(R.id.permission_group_desc);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        
        // This has no catch, so position must be below getCount.
        Entry<String, String>[] entryHolder = new Entry[permissionDescriptions.size()];
        permissionDescriptions.entrySet().toArray(entryHolder);
        List<Entry<String, String>> entryList = Arrays.asList(entryHolder);
        Entry<String, String> entry = entryList.get(position);
        
        holder.nameView.setText(entry.getKey());
        holder.descView.setText(entry.getValue());
        
        return convertView;
    }
    
    static class ViewHolder{
        TextView nameView;
        TextView descView;
    }

}
