// Stand-in for the native meeting core (media engine and meeting server), not in the sources:
// one member of the audio channel.
package com.belrazo.audio;

/** An audio channel member: its SSRC (matches SessionRoster.getSsrc) and mute state. */
public class AudioRoster {
    public long ssrc;
    public boolean isMuted;

    public AudioRoster(long ssrc, boolean isMuted) {
        this.ssrc = ssrc;
        this.isMuted = isMuted;
    }
}
