package com.ti.eps.navnet;

import java.io.Serializable;

/**
 * Attributes of one file or folder on a node: size in bytes, modification date in seconds, the
 * directory flag and the engine's flags. Fields stay package-private like NodeInfo's.
 */
public class FileAttributes implements Serializable {
	/**
	 * Package-private so code in this package can fill the fields directly, bypassing the setters.
	 */
	long size;
	long date;
	boolean isDirectory;
	/**
	 * The engine's flags are kept apart from isDirectory, which has its own field.
	 */
	int flags;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
