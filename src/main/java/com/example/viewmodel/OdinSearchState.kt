/*
 * Declares a plain enum holding the fixed set of search phases.
 */
package com.example.viewmodel

// States of an Odin search
enum class OdinSearchState {
    /**
     * Ordinals follow declaration order, so IDLE is zero.
     */
    IDLE, LOADING, RESULTS, EMPTY, NO_ANSWER
}
