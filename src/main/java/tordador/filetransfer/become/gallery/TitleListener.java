package tordador.filetransfer.become.gallery;

/**
 * Interface to allow fragments to set title in the associated activity.
 *
 */
public interface TitleListener {
    /**
     * Implemented by the host activity. ImagePagerFragment throws in onAttach if it is missing.
     */
    void setActionBarTitle(String title);
}
