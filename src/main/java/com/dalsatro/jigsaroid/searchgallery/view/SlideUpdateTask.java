package com.dalsatro.jigsaroid.searchgallery.view;

/**
 * Task forwarding the knob offset to the listener.
 */
final class SlideUpdateTask implements Runnable {

    private SlideControllerView owner;

    /**
     *
     * @param owner : owner instantiating this Task.
     */
    SlideUpdateTask(final SlideControllerView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The offset is read when the task runs, not when it was posted. For example, 45 px at 1.5
        // px per unit sends 30.
        this.owner.listener.fling(this.owner.dragX / this.owner.scale);
    }
}
