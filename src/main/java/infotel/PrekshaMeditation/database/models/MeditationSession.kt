package infotel.PrekshaMeditation.database.models

import java.io.Serializable

/**
 * One timer run; times are in milliseconds. completedAt stays 0 until the last interval ends.
 */
data class MeditationSession(
    val id: Long?,
    val preparationTime: Long,
    val meditationTime: Long,
    val noOfIntervals: Int,
    val startedAt: Long,
    var completedAt: Long
) : Serializable
