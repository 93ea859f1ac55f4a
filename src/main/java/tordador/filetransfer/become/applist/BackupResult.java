/*
 * Outcomes of an app backup, each carrying the message BackupTask shows in its toast.
 */
package tordador.filetransfer.become.applist;

enum BackupResult {
    PERM_DENIED("BackUp Directory Exists but No write permission in the SD Card"),
    BACUP_DIR_NOT_CREATED("Unable to Create Apps Backup Directory(apps_backup)"),
    COPY_FAILED("Unable to Copy Apps to the Backup Directory(apps_backup)"),
    SUCCESSFUL("Applications Backed Up in apps_backup floder");

    final String message;
    BackupResult(String message) {
        this.message = message;
    }
}
