package com.galrotor.bubbles;

import licensing.LicenseServer;

/**
 * Asks the licence server whether this install is licensed and keeps its answer in licensed.
 */
class LicenseTask implements Runnable {
    final Bubble bubble;

    LicenseTask(Bubble bubble) {
        this.bubble = bubble;
    }

    @Override
    public void run() {
        bubble.licensed = LicenseServer.isLicensed(bubble);
    }
}
