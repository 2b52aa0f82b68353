/*
 * Three outcomes for a station check: live, unverified or failed.
 */
package com.example.data.model

enum class VerificationState {
    LIVE,
    UNVERIFIED,
    FAILED,
}
