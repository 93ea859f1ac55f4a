package tordador.filetransfer.become;

import android.support.v4.content.FileProvider;

/**
 * The app's file provider (authority tordador.filetransfer.become.provider) that hands out
 * content URIs for shared files.
 */
public class MyFileProvider extends FileProvider {
}
