package com.ti.eps.navnet;

/**
 * OS install callback, named by the harness only.
 */
public interface InstallOSCallbackListener {
    /**
     * This type does not extend Remote, so it cannot be handed to the server as ClientListener is.
     */
    public short InstallOSCallback(boolean isPrecheck, String osFile, long installSpaceDeficit, InstallOSProgress status);
}
