package com.welderix.assist.app.detectors.utilities.file_observer;

import java.io.File;

/**
 * A listener notified when a file has been written. Should be implemented on the
 * class that wishes to handle the new files.
 */
public interface FileObserverDelegate {

    /**
     * On observation of a new file being written
     *
     * @param file - The file that was written
     */
    String fileWritten(File file);


}
