/*
 * Turns a tap on dialog item "which" into opening the file with the FileOpener handler at that
 * same index. The dialog's items must therefore be listed in getAppLabels order. A null handler is
 * ignored, and any exception is logged.
 */
package tordador.filetransfer.become.applist;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

public class ResolveClickListener implements DialogInterface.OnClickListener {
    private final FileOpener resolver;
    
    public ResolveClickListener(FileOpener resolver){
        this.resolver = resolver;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            ResolveInfo info = resolver.getResolver(which);
            if(info != null){
                resolver.openWith(info);
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
