/*
 * Decodes a map JSON response with kotlinx.serialization, mapping snake_case keys to properties
 * and exposing whether the scope is shared.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the JSON decode to these values, with
 * ownResult and privateComparison left null.
 */
@Serializable
data class MapResponse(
    val scope: String = "solo",
    @SerialName("v6_result") val result: MapResult = MapResult(),
    @SerialName("own_result") val ownResult: MapResult? = null,
    @SerialName("self_member") val selfMember: String = "a",
    val participants: Map<String, MapParticipant> = emptyMap(),
    @SerialName("word_sharing") val wordSharing: WordSharing = WordSharing(),
    @SerialName("joint_sharing_paused") val jointSharingPaused: Boolean = false,
    @SerialName("pair_map_locked") val pairMapLocked: Boolean = false,
    @SerialName("visual_only") val visualOnly: Boolean = false,
    @SerialName("partner_joined") val partnerJoined: Boolean = false,
    @SerialName("private_comparison") val privateComparison: PrivateComparison? = null,
) {
    /**
     * True only for the exact string "shared", so the default "solo" gives false.
     */
    val shared: Boolean get() = scope == "shared"
}
