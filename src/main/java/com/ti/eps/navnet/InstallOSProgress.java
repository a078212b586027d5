package com.ti.eps.navnet;

/**
 * Progress of an OS install, as InstallOSCallbackListener receives it; named by the harness only.
 */
public class InstallOSProgress {
}
