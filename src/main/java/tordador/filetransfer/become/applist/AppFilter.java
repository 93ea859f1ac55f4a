/*
 * Names four app filter modes; the shown loader only passes ALL.
 */
package tordador.filetransfer.become.applist;

public enum AppFilter{
	ALL,
	RUNNING_APPS,
	RUNNING_SERVICES,
	ONSDCARD
}
