/*
 * Decides a file's type from its path ending, then lists the activities that can handle that type.
 * getAppLabels supplies names for a chooser, getResolver returns the entry at the same index, and
 * openWith builds and starts the intent for that entry. Both lists come from one resolver list
 * sorted by display name, so a chosen index lines up with its label. The constructor must set
 * fileType before querying resolvers, because the query switches on it.
 */
package tordador.filetransfer.become.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import tordador.filetransfer.become.FileShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileOpener {
    private final String filePath;
    private final Context context;
    private final PackageManager packageManager;
    private final FileType fileType;
    private final List<ResolveInfo> resolvers;
    
    /**
     * Shares its image extension list with FileShareUtils.
     */
    private static final String[] imageExtensions = FileShareUtils.imageExtensions;
    
    private static final String[] pdfExtensions = {".pdf",".PDF"};
    
    private static final String[] audioExtensions = {".mp3",".MP3",".wav",".WAV",".OGG",".ogg",".wma",".WMA",".m4a"};

    private static final String[] videoExtensions = {".mp4",".MP4",".mpeg",".MPEG",".gp",".GP",".3gp",".dat",".DAT",".flv",".vob",".VOB",".mpg",".MPG",".mov",".MOV",".avi",".AVI"};

    /**
     * A path that ends in none of the lists is also treated as TEXT.
     */
    private static final String[] textExtensions = {".txt",".java",".c",".php",".csv",".xml",".c++",".class"};
    
    public FileOpener(String filePath, Context context, PackageManager packageManager) {
        this.filePath = filePath;
        this.context = context;
        this.packageManager = packageManager;
        this.fileType = detectFileType();
        this.resolvers = queryResolvers();
    }
    
    /**
     * PACKAGE has no case, so it queries with a bare Intent that has no action or type.
     */
    private List<ResolveInfo> queryResolvers(){
        Intent queryIntent = new Intent();
        switch(fileType){
        case IMAGE : queryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                     queryIntent.setType("image/*");
                     break;
                     
        case TEXT : File file = new File(filePath);
                    queryIntent.setAction(Intent.ACTION_VIEW);
                    queryIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    queryIntent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "text/plain");
                    break;
                    
        case PDF : queryIntent = new Intent(Intent.ACTION_VIEW);
                   queryIntent.setType("application/pdf"); 
                   break;
        case VIDEO : queryIntent = new Intent(Intent.ACTION_VIEW);
                     queryIntent.setType("video/*"); 
                     break;
                     
        case AUDIO : queryIntent =  new Intent(Intent.ACTION_VIEW);
                     queryIntent.setData(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1"));
                     queryIntent.setType("audio/*");
                     break;
           
        }
        List<ResolveInfo> resolvers = null;
        try{
            resolvers = packageManager.queryIntentActivities(queryIntent, 0);
            // Sorting by label fixes the order that getAppLabels and getResolver both index into.
            if(resolvers != null){
                Collections.sort(resolvers,  new ResolveInfo.DisplayNameComparator(packageManager));
            }
        }catch(Exception e){
            e.printStackTrace();
            resolvers = new ArrayList<ResolveInfo>();
        }
        return resolvers;
    }
    
    /**
     * Returns null rather than an empty list when there are no handlers, so callers must check for
     * null.
     */
    public List<String> getAppLabels(){
        List<String> labels = null;
        if(resolvers != null && resolvers.size() > 0){
            labels = new ArrayList<String>();
            for(ResolveInfo info : resolvers){
                labels.add(info.activityInfo.applicationInfo.loadLabel(packageManager).toString());
            }
        }
        return labels;
    }
    
    /**
     * A non-empty list with an index outside its range throws IndexOutOfBoundsException; an empty
     * or null list gives null.
     */
    public ResolveInfo getResolver(int index){
        if(resolvers != null && resolvers.size() > 0){
            return resolvers.get(index);
        }else{
            return null;
        }
    }
    
    /**
     * The checks run in order and the first match wins, so a path ending found in both the image
     * list and another list counts as IMAGE. Matching is case-sensitive and covers only the
     * spellings listed.
     */
    private FileType detectFileType(){
        FileType fileType;
        
        if(endsWithAny(filePath, imageExtensions)){
            fileType = FileType.IMAGE;
       }else if(endsWithAny(filePath, audioExtensions)){
            fileType = FileType.AUDIO;
       }else if(endsWithAny(filePath, videoExtensions)){
            fileType = FileType.VIDEO;
       }else if(endsWithAny(filePath, textExtensions)){
            fileType = FileType.TEXT;
       }else if(endsWithAny(filePath, pdfExtensions)){
            fileType = FileType.PDF;
       }else if(filePath.endsWith(".apk") || filePath.endsWith(".APK")){
           fileType = FileType.PACKAGE;
       }else{
            fileType = FileType.TEXT;
       }
        
       return fileType;
    }
    
    /**
     * Starts from the chosen app's launch intent. For TEXT with no launch intent, it builds a
     * generic VIEW intent not tied to that app. IMAGE and PDF keep the launch intent's component
     * and add the file. VIDEO and AUDIO replace it with an untargeted VIEW intent. PACKAGE, and
     * TEXT with a launch intent, just start the app. A non-TEXT type with no launch intent starts
     * nothing.
     */
    public void openWith(ResolveInfo info){
        Intent activityIntent = packageManager.getLaunchIntentForPackage(info.activityInfo.applicationInfo.packageName);
        File file = new File(filePath);
        
        if(fileType.equals(FileType.TEXT) && activityIntent == null){
            activityIntent = new Intent(Intent.ACTION_VIEW);
            activityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The read-grant flag lets the receiving app open the share URI.
            activityIntent.setDataAndType(FileShareUtils.getShareUri(context, file), "text/plain");
        }else if(activityIntent != null){
            switch(fileType){
                case IMAGE : activityIntent.setAction(Intent.ACTION_VIEW);
                             activityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                             activityIntent.setDataAndType(FileShareUtils.getShareUri(context, file), "image/*");
                             break;
                             
                case PDF : activityIntent.setAction(Intent.ACTION_VIEW); 
                           activityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                           activityIntent.setDataAndType(FileShareUtils.getShareUri(context, file), "application/pdf");
                           break;
                           
                case VIDEO : activityIntent = new Intent(Intent.ACTION_VIEW);
                             activityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                             activityIntent.setDataAndType(FileShareUtils.getShareUri(context, file), "video/*");
                             break;
                             
                case AUDIO : activityIntent = new Intent(Intent.ACTION_VIEW);
                             activityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                             activityIntent.setDataAndType(FileShareUtils.getShareUri(context, file), "audio/*");
                             break;
                   
            }
        }
        
        if(activityIntent != null) {
            context.startActivity(activityIntent);
        }
    }
    
    /**
     * Matching is a plain case-sensitive suffix check.
     */
    private boolean endsWithAny(String str, String[] extensions){
        for(String extension : extensions){
        	if(str.endsWith(extension)){
        		return true;
        	}
        }
        return false;
    }
}
