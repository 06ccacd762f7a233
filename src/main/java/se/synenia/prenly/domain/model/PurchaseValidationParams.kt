package se.synenia.prenly.domain.model

import kotlinx.serialization.Serializable

/** A store purchase the server is asked to validate. */
@Serializable
data class PurchaseValidationParams(val productId: String, val purchaseToken: String, val titleId: Int? = null)
