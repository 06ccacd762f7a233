package se.synenia.prenlyapi.api.model.response

import kotlinx.serialization.Serializable
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.User

@Serializable
data class Jwt(val accessToken: String, val refreshToken: String)

@Serializable
data class AuthPayload(val jwt: Jwt, val userId: String, val user: User)

@Serializable
data class UserDetails(val user: User)

@Serializable
data class UrlResponse(val url: String)

@Serializable
data class JwtResponse(val jwt: String? = null)

@Serializable
data class TokenResponse(val token: String)

@Serializable
data class ArticleInfoResponse(val id: Int, val headline: String?, val pageFormatType: Int? = null, val imageHash: String? = null)

@Serializable
data class SectionResponse(val name: String?, val articles: List<ArticleInfoResponse> = emptyList())

@Serializable
data class IssueResponse(
    val id: String,
    val titleId: Int,
    val name: String?,
    val publicationDate: String,
    val downloadUrl: String? = null,
    val sections: List<SectionResponse> = emptyList(),
)

@Serializable
data class ArticleResponse(
    val id: Int,
    val issueId: String,
    val name: String?,
    val downloadUrl: String? = null,
    val document: String? = null,
)

@Serializable
data class TitleGroupResponse(val name: String, val titles: List<Title>)

@Serializable
data class FavoritesResponse(val titleIds: List<Int>)

@Serializable
data class AccessResponse(val access: Boolean)

@Serializable
data class LatestIssuesResponse(val batches: List<List<String>>)

@Serializable
data class CarouselResponse(val pages: List<List<IssueResponse>>)

@Serializable
data class TemplatesResponse(val templates: Map<String, String>)

@Serializable
data class ApiVersionResponse(val major: Int, val minor: Int)

@Serializable
data class ErrorResponse(val error: String, val message: String = "", val code: Int = 0)
