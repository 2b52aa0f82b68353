/*
 * Drives the Tune tab's list against the stub catalog: search narrows it, clearing filters
 * restores it, and the hi-fi chip and the country picker filter it. Each new query or filter
 * starts a catalog load, so every wait also requires isLoadingCatalog to be false before the list
 * is compared with the first page kept in all.
 */
package com.example.ui

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.QuickFilter
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.junit.rules.RuleChain

/** The Tune tab through MainActivity against the stub catalog. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class TuneUiTest {
    private val app = App()

    @get:Rule
    val rules: RuleChain = app.rules
    private val rule = app.compose

    @Test
    fun listShowsStubStationsAndSearchNarrowsIt() {
        rule.awaitCatalog()
        val all = rule.state.stations
        rule.scrollTo("tune_screen_list", "station_row_${all.first().id}")
        // Typing searches after the debounce; the list keeps only what matches the name.
        val target = all.last()
        rule.onNodeWithTag("tune_search_field").performTextInput(target.name)
        rule.await("the search result") { state.searchQuery == target.name && !state.isLoadingCatalog && state.stations.size < all.size }
        assertTrue(rule.state.stations.any { it.id == target.id })
        rule.scrollTo("tune_screen_list", "station_row_${target.id}")
        // Clearing all filters brings the whole first page back.
        rule.scrollTo("tune_screen_list", "clear_filters_button")
        rule.onNodeWithTag("clear_filters_button").performClick()
        // The list counts as restored once its size equals the first page's size; its contents are
        // not compared.
        rule.await("the full list") { state.searchQuery.isEmpty() && !state.isLoadingCatalog && state.stations.size == all.size }
    }

    @Test
    fun filterChipAndCountryPickerChangeTheList() {
        rule.awaitCatalog()
        val all = rule.state.stations
        rule.onNodeWithTag("filter_chip_hifi").performClick()
        rule.await("hi-fi stations") { state.quickFilter == QuickFilter.HIFI && !state.isLoadingCatalog }
        val hifi = rule.state.stations
        // The chip must give a non-empty, smaller list in which every station passes
        // isHighFidelity.
        assertTrue(hifi.isNotEmpty() && hifi.size < all.size && hifi.all { it.isHighFidelity() })

        rule.onNodeWithTag("filter_chip_all").performClick()
        // The list is back at full first-page size before a country is picked, so that filter
        // starts from the whole page.
        rule.await("all stations") { state.quickFilter == QuickFilter.ALL && !state.isLoadingCatalog && state.stations.size == all.size }
        val facet = rule.state.countryFacets.first()
        rule.scrollTo("tune_screen_list", "picker_country")
        rule.onNodeWithTag("picker_country").performClick()
        // The picker labels each facet as its name, a middle dot and its count, for example Norway
        // · 5.
        rule.onNodeWithText("${facet.name} · ${facet.count}").performClick()
        rule.await("one country's stations") { state.selectedCountry == facet && !state.isLoadingCatalog }
        // Stations are compared with the facet's code, not its name.
        assertTrue(rule.state.stations.isNotEmpty() && rule.state.stations.all { it.country == facet.code })
        // The picker's label now names the country.
        rule.onNodeWithTag("picker_country").assert(hasText(facet.name))
    }
}
