/*
 * Wraps one installed application's ApplicationInfo for the app list, together with a mutable
 * selected flag and the AppFilter that owns it. Equality and hashing combine the selection state,
 * the ApplicationInfo and the owner. toString returns the app's user-visible label, loaded through
 * the PackageManager on each call.
 */
package tordador.filetransfer.become.applist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppEntry {

    public final ApplicationInfo applicationInfo;
    private final PackageManager packageManager;
    private final AppFilter      owner;
    /**
     * selected is part of equals and hashCode, so toggling it changes both.
     */
    public boolean               selected = false;

    public AppEntry(ApplicationInfo applicationInfo,AppFilter owner,
                                    PackageManager packageManager) {

        this.applicationInfo = applicationInfo;
        this.owner = owner;
        this.packageManager = packageManager;

    }

    /**
     * Tests the FLAG_SYSTEM bit of the given info, not of this entry's own applicationInfo.
     */
    public boolean isSystemApp(ApplicationInfo ai) {

        return((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false. The next line
        // adds the constant 1231 regardless of state.
        result = prime * result + (selected ? 1231 : 1237);
        result = prime * result + 1231;
        result = prime * result + ((applicationInfo == null) ? 0 : applicationInfo.hashCode());
        result = prime * result + ((owner != null) ? owner.hashCode() : 0 );
        return result;

    }

    @Override
    public boolean equals(Object obj) {

        if(this == obj)
            return true;

        if(obj == null)
            return false;

        if(getClass() != obj.getClass())
            return false;

        AppEntry other = (AppEntry)obj;

        if(selected != other.selected)
            return false;

        if(applicationInfo == null) {

            if(other.applicationInfo != null)
                return false;

        } else if(!applicationInfo.equals(other.applicationInfo))
            return false;

        // Owners are compared by reference here, while hashCode uses owner.hashCode().
        if(owner != other.owner)
            return false;

        return true;

    }

    @Override
    public String toString() {
        return applicationInfo.loadLabel(packageManager).toString();
    }

}
