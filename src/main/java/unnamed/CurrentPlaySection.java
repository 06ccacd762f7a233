/*
 * Immutable value for what is playing now: the audio item, a queue index, the playback status and
 * the progress. equals and hashCode use all four fields, and toString prints them. copy builds a
 * new instance from an existing one plus replacement values chosen by a bit mask. The constructor
 * rejects a null item or status.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class CurrentPlaySection {
    public final String toString() {
        return "CurrentPlaySection(audioItem=" + this.audioItem + ", recentlyPlayedQueueIndex=" + this.recentlyPlayedQueueIndex + ", playbackState=" + this.playbackState + ", currentAudioProgress=" + this.currentAudioProgress + ')';
    }
    
    /**
     * Combines the fields with the usual 31 multiplier. The long progress is folded to an int by
     * xoring its high and low halves, so 0x100000002 becomes 0x100000003, which casts to 3.
     */
    public final int hashCode() {
        final int hashCode = this.audioItem.hashCode();
        final int recentlyPlayedQueueIndex = this.recentlyPlayedQueueIndex;
        final int stateHashCode = this.playbackState.hashCode();
        final long currentAudioProgress = this.currentAudioProgress;
        return ((hashCode * 31 + recentlyPlayedQueueIndex) * 31 + stateHashCode) * 31 + (int)(currentAudioProgress ^ currentAudioProgress >>> 32);
    }
    
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CurrentPlaySection)) {
            return false;
        }
        final CurrentPlaySection currentPlaySection = (CurrentPlaySection)o;
        // The item is compared with a null-tolerant equals, the status by identity, and the index
        // and progress as primitives.
        return Intrinsics.areEqual(this.audioItem, currentPlaySection.audioItem) && this.recentlyPlayedQueueIndex == currentPlaySection.recentlyPlayedQueueIndex && this.playbackState == currentPlaySection.playbackState && this.currentAudioProgress == currentPlaySection.currentAudioProgress;
    }
    
    public CurrentPlaySection(final AudioItem audioItem, final int queueIndex, final PlaybackStatus playbackStatus, final long progress) {
        Intrinsics.checkNotNullParameter(audioItem, "audioItem");
        Intrinsics.checkNotNullParameter(playbackStatus, "playbackState");
        this.audioItem = audioItem;
        this.recentlyPlayedQueueIndex = queueIndex;
        this.playbackState = playbackStatus;
        this.currentAudioProgress = progress;
    }
    
    /**
     * Bits 0x2, 0x4 and 0x8 keep the existing index, status and progress when set, and take the
     * given argument when clear. Bit 0x1 keeps the existing item. For example, mask 0xB (1 + 2 +
     * 8) keeps the item, index and progress and takes only the new status.
     */
    public static CurrentPlaySection copy(final CurrentPlaySection currentPlaySection, final int queueIndex, final PlaybackStatus playbackStatus, final long progress, final int mask) {
        AudioItem audioItem;
        if ((mask & 0x1) != 0x0) {
            audioItem = currentPlaySection.audioItem;
        }
        else {
            audioItem = null;
        }
        final int newQueueIndex = (mask & 0x2) != 0x0 ? currentPlaySection.recentlyPlayedQueueIndex : queueIndex;
        PlaybackStatus playbackStatus2;
        if ((mask & 0x4) != 0x0) {
            playbackStatus2 = currentPlaySection.playbackState;
        }
        else {
            playbackStatus2 = playbackStatus;
        }
        long currentAudioProgress;
        if ((mask & 0x8) != 0x0) {
            currentAudioProgress = currentPlaySection.currentAudioProgress;
        }
        else {
            currentAudioProgress = progress;
        }
        Intrinsics.checkNotNullParameter(audioItem, "audioItem");
        Intrinsics.checkNotNullParameter(playbackStatus2, "playbackState");
        return new CurrentPlaySection(audioItem, newQueueIndex, playbackStatus2, currentAudioProgress);
    }
    
    public final AudioItem audioItem;
    public final int recentlyPlayedQueueIndex;
    public final PlaybackStatus playbackState;
    public final long currentAudioProgress;
}
