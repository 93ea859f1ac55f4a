/*
 * Outcomes of a write check; WritePermissionChecker returns RESULT_OK or FILESYSTEM_NOT_WRITEABLE.
 */
package tordador.filetransfer.become.filebrowser;

public enum WriteResult {
    RESULT_OK,
    FILESYSTEM_NOT_WRITEABLE,
    FILE_ALREADY_EIXT,
    REQUIRE_ROOT_ACCESS
}
