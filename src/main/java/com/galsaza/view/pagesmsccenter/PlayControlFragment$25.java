package com.galsaza.view.pagesmsccenter;

/**
 * Pauses the rotation of both cover views and resets them to their start angle. A cover view that
 * is null is skipped.
 */
class PlayControlFragment$25 implements Runnable
{
    PlayControlFragment this$0;

    PlayControlFragment$25(PlayControlFragment fragment)
    {
        this.this$0 = fragment;
    }

    @Override
    public void run()
    {
        if(this.this$0.rotateCover != null) {
            this.this$0.rotateCover.roatatePause();
            this.this$0.rotateCover.resetRoatate();
        }

        if(this.this$0.circleCover != null) {
            this.this$0.circleCover.roatatePause();
            this.this$0.circleCover.resetRoatate();
        }

    }
}
