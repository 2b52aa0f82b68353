/*
 * Renders a modal bottom sheet for account sign-in, with its content chosen entirely from the
 * parameters the caller passes: a session, a device-code start, a loading flag and an optional
 * message. It keeps no sign-in state of its own and reports every action upward through the
 * callbacks. The caller must feed back new values for the sheet to move between its idle,
 * code-entry and signed-in views, for example a non-null start after onStart, or a session once
 * onCheckNow succeeds. The only work done locally is opening the verification address through the
 * platform URI handler. Every way of closing goes to onDismiss, so the caller decides when the
 * sheet leaves composition.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.auth.ValhallaAuth
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldDark
import com.example.ui.theme.ValhallaGoldOnPrimary
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaLine
import com.example.ui.theme.ValhallaLineStrong
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaPanel
import com.example.ui.theme.ValhallaPanelElevated

/**
 * Radio Valhalla account bottom sheet with a device-code sign-in flow.
 *
 * Sign-in flow:
 *  - Before `start`: a single "Start sign-in" button that calls `onStart`.
 *  - After `start`: shows the code prominently, a button that opens the
 *    verification URL in the user's browser through `UriHandler`, and an
 *    "I have signed in" button that calls `onCheckNow`.
 *  - After `session`: shows label + role and a sign-out button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignInSheet(
    session: ValhallaAuth.AuthSession?,
    start: ValhallaAuth.DeviceStart?,
    isLoading: Boolean,
    message: String?,
    onStart: () -> Unit,
    onCheckNow: () -> Unit,
    onSignOut: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Composition locals can only be read in composable scope, so the handler is captured here for
    // the onClick lambda of the open button to use later.
    val uriHandler = LocalUriHandler.current
    // skipPartiallyExpanded makes the sheet open straight to full height with no half-expanded
    // stop, so the action buttons are visible without a further drag. The state is remembered, so
    // it survives recompositions caused by changing parameters.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // onDismissRequest fires when the user swipes the sheet down, taps the scrim or presses back.
    // The sheet cannot remove itself: it stays in composition until the caller stops calling
    // SignInSheet.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = ValhallaPanel,
        contentColor = ValhallaInk
    ) {
        // navigationBarsPadding comes before the bottom padding, so the 26dp gap is added on top
        // of the system navigation bar inset rather than overlapping it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .navigationBarsPadding()
                .padding(bottom = 26.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "RADIO VALHALLA ACCOUNT",
                color = ValhallaGoldBright,
                style = MaterialTheme.typography.labelSmall
            )
            Spacer(Modifier.height(6.dp))
            // The heading and the text below it switch only on session, so a pending start with no
            // session still shows the signed-out wording.
            Text(
                text = if (session != null) "You are signed in" else "Sign in to search more",
                color = ValhallaInk,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = if (session != null) "Your search, likes and dial follow your radio.example account." else "Use the account you already have on radio.example. Search more stations and keep your dial in one place.",
                color = ValhallaMuted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(20.dp))

            // Branch order sets priority: a non-null session wins even if start is also non-null.
            // The code view therefore shows only while start is set and session is null, and the
            // idle button shows only when both are null.
            when {
                session != null -> {
                    // Signed in — show session info + sign out
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = ValhallaPanelElevated,
                        border = BorderStroke(1.dp, ValhallaLineStrong)
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Both session.label and start.userCode are read directly inside their
                            // branches, relying on the smart cast from the null checks in the when
                            // conditions.
                            Text(
                                text = session.label,
                                color = ValhallaInk,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Spacer(Modifier.height(4.dp))
                            // isOwner is tested before isSubscriber, so an account flagged as both
                            // is labelled "Owner account". Only when neither flag is set does it
                            // fall back to the listener note.
                            val note = when {
                                session.isOwner -> "Owner account"
                                session.isSubscriber -> "Subscriber · no sponsored cards"
                                else -> "Listener account"
                            }
                            Text(
                                text = note,
                                color = ValhallaGoldBright,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    // Sign out ignores isLoading and is never disabled here; each tap calls
                    // onSignOut directly. The test tags on this and the other buttons are the
                    // handles UI tests use to find nodes, so renaming one means updating any
                    // finder that matches it.
                    Button(
                        onClick = onSignOut,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp)
                            .testTag("sign_in_sign_out"),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ValhallaPanelElevated,
                            contentColor = ValhallaInk
                        ),
                        border = BorderStroke(1.dp, ValhallaLineStrong)
                    ) {
                        Text(
                            "Sign out",
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // This branch relies on the caller keeping start alive across recompositions until
                // a session arrives. If start goes back to null, the view drops back to the idle
                // button.
                start != null -> {
                    // Device code in hand — open the browser + check on demand
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = ValhallaPanelElevated,
                        border = BorderStroke(1.dp, ValhallaLine)
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "Enter this code at radio.example",
                                color = ValhallaMuted,
                                style = MaterialTheme.typography.bodySmall
                            )
                            Spacer(Modifier.height(8.dp))
                            // The code is drawn at 30sp with 3sp letter spacing so each character
                            // stands apart for reading and retyping in another browser. A long
                            // code simply wraps, because no maxLines is set.
                            Text(
                                text = start.userCode,
                                color = ValhallaGoldBright,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.headlineMedium.copy(
                                    fontSize = 30.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    letterSpacing = 3.sp
                                ),
                                modifier = Modifier.testTag("sign_in_code")
                            )
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    Button(
                        onClick = {
                            // Open the verification URL; a failure to launch
                            // a browser is ignored.
                            runCatching {
                                // Any exception from openUri is caught and discarded by
                                // runCatching. A failed launch therefore leaves the sheet
                                // unchanged with no message, and the user can still type the code
                                // manually.
                                uriHandler.openUri(start.verificationUrl)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp)
                            .testTag("sign_in_open_web"),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ValhallaGold,
                            contentColor = ValhallaGoldOnPrimary
                        )
                    ) {
                        Text(
                            "Open radio.example",
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                    // Check is disabled while isLoading is true, so repeated taps cannot start
                    // overlapping checks. Unlike the 52dp buttons, it uses heightIn(min = 48.dp)
                    // so it can grow if its content needs more room.
                    OutlinedButton(
                        onClick = onCheckNow,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .testTag("sign_in_check"),
                        enabled = !isLoading,
                        shape = RoundedCornerShape(14.dp),
                        border = BorderStroke(1.dp, ValhallaLineStrong)
                    ) {
                        // The spinner replaces the label inside the button while isLoading is
                        // true, so the button keeps its footprint without showing text.
                        if (isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp,
                                color = ValhallaGoldBright
                            )
                        } else {
                            Text("I have signed in", color = ValhallaInk)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // This waiting row is always shown while start is set, whatever isLoading
                    // says. Nothing in this sheet calls onCheckNow by itself: any background
                    // polling is up to the caller, and this row only signals that the caller is
                    // waiting.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            strokeWidth = 2.dp,
                            color = ValhallaGoldBright
                        )
                        Text(
                            text = "Waiting for your account…",
                            color = ValhallaMuted,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                else -> {
                    // Idle — call-to-action to start sign-in
                    Button(
                        onClick = onStart,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp)
                            .testTag("sign_in_start"),
                        shape = RoundedCornerShape(14.dp),
                        enabled = !isLoading,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ValhallaGold,
                            contentColor = ValhallaGoldOnPrimary
                        )
                    ) {
                        // Same loading swap as the check button, but the spinner uses
                        // ValhallaGoldOnPrimary so it stays visible on the gold button fill.
                        if (isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp,
                                color = ValhallaGoldOnPrimary
                            )
                        } else {
                            Text(
                                "Start sign-in",
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    // This note appears only in the idle state; once a code is shown, the browser
                    // button and the code take its place.
                    Text(
                        text = "You sign in on radio.example in your own browser. This app never asks for your password.",
                        color = ValhallaMuted,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // isNullOrBlank hides the banner for null, empty or whitespace-only messages. Its
            // contract lets the compiler treat message as non-null inside the block, so it can be
            // passed to Text without a null check. The banner shows under any of the three states,
            // so an error from the last action stays visible until the caller clears it.
            if (!message.isNullOrBlank()) {
                Spacer(Modifier.height(14.dp))
                // Status banner under the action area.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = ValhallaGoldDark,
                    border = BorderStroke(1.dp, ValhallaGold.copy(alpha = 0.35f))
                ) {
                    // The message is shown as given, with no truncation or maxLines, so a long
                    // message makes the banner and the sheet taller.
                    Text(
                        text = message,
                        modifier = Modifier.padding(12.dp),
                        color = ValhallaGoldBright,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // Not now calls onDismiss directly without animating sheetState.hide() first, so the
            // sheet disappears at once when the caller drops it, rather than sliding away as it
            // does after a swipe.
            TextButton(onClick = onDismiss) { Text("Not now") }
        }
    }
}
