/*
 * Four serializable int parts of a version, each read and written through its own getter and
 * setter; nothing here compares, orders or formats them.
 */
package com.ti.eps.navnet;

import java.io.Serializable;

/**
 * Version number of a node's OS or boot code, as NodeInfo carries it.
 */
public class Version implements Serializable {
	/**
	 * Package-private and 0 until set, like Rectangle's fields.
	 */
	int major;
	int minor;
	int revision;
	int build;

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }
}
