/*
 * Checks the wide layout at 800 by 600 dp: the bottom bar's nav_tune tag is absent, the dock is
 * still there, and the rail's Odin item opens the Odin list.
 */
package com.example.ui

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** From 600 dp the rail replaces the bottom bar and the dock floats over the content. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w800dp-h600dp")
class RailUiTest {
    private val app = App()

    @get:Rule
    val rules: RuleChain = app.rules
    private val rule = app.compose

    @Test
    fun railReplacesTheBottomBarOnWideScreens() {
        rule.awaitCatalog()
        // exists looks in the unmerged tree and returns false instead of failing, which suits a
        // check for absence.
        assertFalse(rule.exists("nav_tune"))
        rule.onNodeWithTag("valhalla_dock").assertExists()
        rule.onNodeWithTag("rail_odin").performClick()
        rule.onNodeWithTag("odin_screen_list").assertExists()
    }
}
