/*
 * Event object carrying two int progress values, primary and secondary, stored exactly as passed
 * to the constructor.
 */
package com.torvabex.slot.lobby.events;

public class DownloadDataProgressEvent {

    public int progress;
    public int secondaryProgress;


    public DownloadDataProgressEvent(int progress, int secondaryProgress) {
        this.progress = progress;
        this.secondaryProgress = secondaryProgress;
    }

}
