package com.inet.adhoc.server.cache.impl.upload;

import com.inet.logging.LogManager;

import java.io.File;

/**
 * For deleting the temp file automatically.
 *
 */
public class TempFileHandle {

    private final File file;

    /**
     * @param f the temp file to be deleted on disposing this instance
     */
    public TempFileHandle(File f) {
        this.file = f;
    }

    /**
     * @return the file this handle is created with
     */
    public File getFile() {
        return file;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // The file is deleted when the handle is garbage collected, i.e. once no session
            // refers to it any more.
            file.delete();
        } catch (Throwable t) {
            LogManager.getApplicationLogger().error(t);
        }
        super.finalize();
    }

}
