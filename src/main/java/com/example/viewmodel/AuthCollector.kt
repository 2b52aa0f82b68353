/*
 * Copies every emitted auth session into UI state unchanged, so the screen always shows the latest
 * session.
 */
package com.example.viewmodel

import com.example.data.auth.ValhallaAuth

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class AuthCollector(private val viewModel: RadioViewModel) : FlowCollector<ValhallaAuth.AuthSession> {

    override suspend fun emit(value: ValhallaAuth.AuthSession) {
        viewModel._uiState.update { it.copy(auth = value) }
    }

}
