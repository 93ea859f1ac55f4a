/*
 * BrowserHost that also reports visibility; CopyFilesTask takes one as its host.
 */
package tordador.filetransfer.become.filebrowser;

import tordador.filetransfer.become.BrowserHost;

interface VisibleBrowserHost extends BrowserHost {
    boolean isVisible();
}
