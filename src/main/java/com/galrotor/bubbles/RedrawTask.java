/*
 * Runnable that draws one frame of the given WallpaperEngine when run.
 */
package com.galrotor.bubbles;

class RedrawTask implements Runnable {
    final WallpaperEngine engine;

    RedrawTask(WallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.drawFrame();
    }
}
