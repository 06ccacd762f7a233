/*
 * Adapts TtsService's audio callbacks to the service while keeping no state: each event becomes
 * one AudioService call.
 */
package unnamed

import se.synenia.media.audio.service.AudioService
import se.synenia.tts.TtsService

/** When an item's audio ends, the service starts the next one; once prepared, its length is published. */
class AudioServiceEndListener(private val audioService: AudioService) : TtsService.AudioEndListener {
    override fun onAudioEnd(utteranceId: String) = audioService.autoStartNextItem()

    /**
     * TTS gives the length as Int milliseconds; it is widened to Long for the metadata.
     */
    override fun onAudioPrepared(utteranceId: String, durationMillis: Int) =
        audioService.updateMetadataDuration(durationMillis.toLong())
}
