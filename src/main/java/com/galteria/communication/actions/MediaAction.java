package com.galteria.communication.actions;

/**
 * A media remote command from the watch: a key for the phone's player, a volume step, or the
 * watch's media screen opening (CONNECT) or closing (DISCONNECT), which turns the now-playing
 * updates to the watch on or off.
 */
public class MediaAction extends Action {

    private static final long serialVersionUID = 1L;

    public enum MediaEvent {
        PLAY_PAUSE,
        PLAY,
        PAUSE,
        NEXT,
        PREV,
        VOLUME_DOWN,
        VOLUME_UP,
        CONNECT,
        DISCONNECT
    }

    private MediaEvent mediaEvent;

    public MediaAction(MediaEvent mediaEvent) {
        this.mediaEvent = mediaEvent;
    }

    public MediaEvent getMediaEvent() {
        return mediaEvent;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && mediaEvent == ((MediaAction) obj).mediaEvent;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (mediaEvent == null ? 0 : mediaEvent.hashCode());
    }

    @Override
    public String toString() {
        return "MediaAction{mediaEvent=" + mediaEvent + "}";
    }
}
