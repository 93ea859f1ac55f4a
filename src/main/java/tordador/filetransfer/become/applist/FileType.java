/*
 * Names six file categories: text, PDF, image, audio, video and package.
 */
package tordador.filetransfer.become.applist;

public enum FileType {
    TEXT,
    PDF,
    IMAGE,
    AUDIO,
    VIDEO,
    PACKAGE
}
