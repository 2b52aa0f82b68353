/*
 * Renders the stations section for index i: a header from the entry's title and subtitle, then the
 * tree's children of that entry passed to CardRow with onOpen and a do-nothing second handler. The
 * composer sequence is fixed: change checks, an early skip that returns before any group opens,
 * then a replace group closed after CardRow.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.example.car.CarBrowseTree
import com.example.car.CarEntry
import com.example.data.model.RadioStation

// Item content for the stations list: the section header plus the station card
// row for the section at index [i]. [StationsSectionIgnoreStation] is the row's
// play handler, remembered so the same instance is reused.
internal class StationsSectionItemContent(
    private val items: List<CarEntry>,
    private val tree: CarBrowseTree,
    private val onOpen: (RadioStation) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, i: Int, composer: Composer, changed: Int) {
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(i)) 32 else 16)
        }
        // Skip when neither the scope nor the index changed.
        if (dirty and 0x93 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val entry = items[i]
        composer.startReplaceGroup(-1192344454)
        SectionHeader(entry.title, entry.subtitle, composer, 0)
        val list = tree.childrenOf(entry.id)
        // On first composition the slot holds Composer.Empty, so the handler is stored. Afterwards
        // the same slot, found by its position in the group, returns it.
        var remembered = composer.rememberedValue()
        if (remembered == Composer.Empty) {
            remembered = StationsSectionIgnoreStation
            composer.updateRememberedValue(remembered)
        }
        // The cast relies on this slot only ever receiving the handler stored just above.
        @Suppress("UNCHECKED_CAST")
        val onPrimary = remembered as (RadioStation) -> Unit
        CardRow(list, onOpen, onPrimary, "No stations here yet", composer, 3456)
        composer.endReplaceGroup()
    }
}
