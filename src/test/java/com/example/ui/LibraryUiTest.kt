/*
 * Drives MainActivity's Library tab through the App rule chain from UiTestKit, so each test gets
 * the stub server, a cleared preferences store and a bound playback service before the activity
 * starts. Each test first waits for the catalog, then taps tagged nodes and polls the view model's
 * state with await, which fails with a state dump once its time is up. Library rows sit in a lazy
 * list, so scrollTo has to compose a row before onNodeWithTag can reach it.
 */
package com.example.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.audio.IndigoEqPreset
import com.example.ui.theme.ValhallaThemeMode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/** The Library tab with the sheets it opens: sign-in and audio settings. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class LibraryUiTest {
    private val app = App()

    /**
     * Wraps AppHost around the compose rule, so the host is ready before the activity launches and
     * is torn down after it.
     */
    @get:Rule
    val rules: RuleChain = app.rules
    private val rule = app.compose

    @Test
    fun tabsListLikedAndRecentAndThemeAndSponsoredSwitchApply() {
        rule.awaitCatalog()
        // Picks a station that is not liked yet, so the tap adds a like instead of removing one.
        val liked = rule.state.stations.first { it.id !in rule.state.likedIds }
        rule.scrollTo("tune_screen_list", "like_button_${liked.id}")
        rule.onNodeWithTag("like_button_${liked.id}").performClick()
        // playFromSearch waits until this station's play is in the recents, which the history tab
        // must later list.
        val played = rule.playFromSearch("indie")
        rule.await("a like") { liked.id in state.likedIds }

        rule.onNodeWithTag("nav_library").performClick()
        // scrollTo fails if no row with this tag exists, so reaching the row is itself the check
        // that the liked station is listed.
        rule.scrollTo("library_screen_list", "station_row_${liked.id}")
        rule.scrollTo("library_screen_list", "library_tab_history")
        rule.onNodeWithTag("library_tab_history").performClick()
        rule.scrollTo("library_screen_list", "station_row_${played.id}")

        rule.scrollTo("library_screen_list", "theme_dark")
        rule.onNodeWithTag("theme_dark").performClick()
        rule.await("dark theme") { state.themeMode == ValhallaThemeMode.DARK }

        rule.scrollTo("library_screen_list", "house_ads_switch")
        rule.onNodeWithTag("house_ads_switch").performSemanticsAction(SemanticsActions.OnClick)
        rule.await("sponsored cards off") { !state.showHouseAds }
    }

    @Test
    fun signInSheetGoesFromStartToSignedIn() {
        rule.awaitCatalog()
        rule.onNodeWithTag("nav_library").performClick()
        rule.onNodeWithTag("library_account_button").performClick()
        rule.onNodeWithTag("sign_in_start").performClick()
        // Tapping start must produce a device code in state before its user code can be looked for
        // on screen.
        rule.await("a device code") { state.deviceStart != null }
        val start = rule.state.deviceStart!!
        // The code is matched as a substring because it may be shown inside longer text.
        rule.onNodeWithText(start.userCode, substring = true).assertExists()

        // The user approves the code on the verification page.
        (URL(start.verificationUrl).openConnection() as HttpURLConnection).run {
            // The verification page must answer 200; the check tap below then expects a session.
            assertEquals(200, responseCode)
            disconnect()
        }
        // The check tap asks for the result straight away, and await then holds until a session is
        // in state.
        rule.onNodeWithTag("sign_in_check").performClick()
        rule.await("signed in") { state.authSession != null }
    }

    @Test
    fun audioSettingsSheetChangesAPreset() {
        rule.awaitCatalog()
        rule.onNodeWithTag("nav_library").performClick()
        rule.scrollTo("library_screen_list", "library_sound_card")
        rule.onNodeWithTag("library_sound_card").performClick()
        // The preset is scrolled to with performScrollTo on its own node, since scrollTo needs the
        // tag of a lazy list.
        rule.onNodeWithTag("eq_preset_bass_boost").performScrollTo().performClick()
        rule.await("bass boost") { state.indigo.eqPreset == IndigoEqPreset.BASS_BOOST }
    }
}
