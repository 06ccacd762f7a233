/*
 * Models playable items as a sealed class whose two subclasses map their own fields onto a common
 * id, title, subtitle, uri and art, then export them as media descriptions or metadata. Every
 * export and the Parcel form carry the JSON from toJson. toAudioItem, the Creators and storage
 * decode it with the same audioJson, so one serializer defines the item's form everywhere.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import se.synenia.media.audio.service.AudioService

/**
 * One playable item. It travels as JSON: in a Parcel, in media descriptions and metadata (under
 * [AudioService.AUDIO_ITEM_JSON]) and in storage.
 */
@Serializable
sealed class AudioItem : Parcelable {
    abstract val uri: Uri
    abstract val id: String
    protected abstract val displayTitle: String
    protected abstract val displaySubtitle: String
    abstract val artUri: String?

    val mediaDescription: MediaDescriptionCompat
        get() = toMediaDescription()

    /**
     * The length is known only once the player has the media, so an item reports 0 (unknown) and
     * its metadata names no duration until the service adds it.
     */
    fun duration(): Long = 0L

    /**
     * The extras Bundle carries the full JSON, so a receiver can rebuild the exact subclass with
     * toAudioItem. The builder's other fields hold just id, title, subtitle and uri.
     */
    fun toMediaDescription(): MediaDescriptionCompat =
        MediaDescriptionCompat.Builder()
            .setMediaId(id)
            .setTitle(displayTitle)
            .setSubtitle(displaySubtitle)
            .setMediaUri(uri)
            .setExtras(Bundle().apply { putString(AudioService.AUDIO_ITEM_JSON, toJson()) })
            .build()

    /**
     * No METADATA_KEY_DURATION is set here. Title and subtitle are written twice, under plain and
     * display keys, and artUri may be null.
     */
    fun toMediaMetadata(): MediaMetadataCompat =
        MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, displayTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, displayTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, displaySubtitle)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, displaySubtitle)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uri.toString())
            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, artUri)
            .putString(AudioService.AUDIO_ITEM_JSON, toJson())
            .build()

    /**
     * serializer() is the sealed class's polymorphic serializer, so the JSON carries a type
     * discriminator naming the subclass and decodes back to it.
     */
    fun toJson(): String = audioJson.encodeToString(serializer(), this)

    override fun describeContents(): Int = 0

    /**
     * The Parcel holds one string, the JSON, which AudioItemCreator reads back with readString.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(toJson())
}

/** An article of an issue, read aloud. Its uri is a placeholder until the audio is resolved. */
@Serializable
data class IssueAudio(
    val titleId: Int,
    val issueId: String,
    val issueName: String,
    val articleId: Long,
    val sectionName: String?,
    val articleName: String,
    val thumbId: String?,
    @Serializable(with = UriSerializer::class) override val uri: Uri,
    val issueAudioId: String,
    val minutesPlayedBeforeRefresh: Long,
) : AudioItem() {
    /**
     * These getters have no backing field, so they are not serialized; the JSON holds only the
     * constructor properties.
     */
    override val id: String get() = issueAudioId
    override val displayTitle: String get() = articleName
    override val displaySubtitle: String get() = issueName
    override val artUri: String? get() = thumbId

    companion object {
        @JvmField
        val CREATOR = AudioItemCreator<IssueAudio>()
    }
}

/** A podcast episode, played from its URL. */
@Serializable
data class PodcastAudio(
    val minutesPlayedBeforeRefresh: Int,
    @Serializable(with = UriSerializer::class) override val uri: Uri,
    val uniqueId: String,
    val thumbnailUrl: String?,
    val title: String,
    val subtitle: String,
) : AudioItem() {
    override val id: String get() = uniqueId
    override val displayTitle: String get() = title
    override val displaySubtitle: String get() = subtitle
    override val artUri: String? get() = thumbnailUrl

    companion object {
        @JvmField
        val CREATOR = AudioItemCreator<PodcastAudio>()
    }
}

/**
 * One Creator class serves both subclasses. It decodes with the sealed serializer, so the subclass
 * comes from the JSON's discriminator and not from T.
 */
class AudioItemCreator<T : AudioItem> : Parcelable.Creator<T> {
    /**
     * readString()!! throws a NullPointerException when the Parcel holds null at this spot.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(source: Parcel): T =
        audioJson.decodeFromString(AudioItem.serializer(), source.readString()!!) as T

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T> = arrayOfNulls<AudioItem>(size) as Array<T>
}

/**
 * Returns null when the Bundle has no AUDIO_ITEM_JSON entry; malformed JSON makes decodeFromString
 * throw.
 */
fun Bundle.toAudioItem(): AudioItem? =
    getString(AudioService.AUDIO_ITEM_JSON)?.let { audioJson.decodeFromString(AudioItem.serializer(), it) }

/**
 * Writes a Uri as its toString text and reads it back with Uri.parse, so the JSON holds a plain
 * string field.
 */
object UriSerializer : KSerializer<Uri> {
    override val descriptor = PrimitiveSerialDescriptor("android.net.Uri", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: Uri) = encoder.encodeString(value.toString())
    override fun deserialize(decoder: Decoder): Uri = Uri.parse(decoder.decodeString())
}

/**
 * ignoreUnknownKeys lets JSON carrying keys that no property declares still decode instead of
 * failing.
 */
internal val audioJson = Json { ignoreUnknownKeys = true }
