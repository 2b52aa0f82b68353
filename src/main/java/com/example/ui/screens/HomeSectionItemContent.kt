/*
 * Renders one home section for index i. The entry from items supplies the header's title and
 * subtitle. The tree's children of that entry fill a CardRow wired to both onOpen and onPlay.
 * Composer calls follow a fixed order: change checks, an optional early skip, then one replace
 * group that is always closed.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.example.car.CarBrowseTree
import com.example.car.CarEntry
import com.example.data.model.RadioStation

// Item content for the home list: the section header plus a row of cards
// for the entry at index [i].
internal class HomeSectionItemContent(
    private val items: List<CarEntry>,
    private val tree: CarBrowseTree,
    private val onOpen: (RadioStation) -> Unit,
    private val onPlay: (RadioStation) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, i: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // Example: changed = 0 with the same scope and a new index gives dirty = 2 or 32 = 34.
        // Then 34 and 0x93 = 2, not 146, so the body runs.
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(i)) 32 else 16)
        }
        // Skip when neither the scope nor the index changed.
        if (dirty and 0x93 == 146 && composer.skipping) {
            // Returning here, before startReplaceGroup, keeps group starts and ends balanced.
            composer.skipToGroupEnd()
            return
        }
        val entry = items[i]
        composer.startReplaceGroup(-1501149476)
        SectionHeader(entry.title, entry.subtitle, composer, 0)
        CardRow(tree.childrenOf(entry.id), onOpen, onPlay, "Tune in to fill this list", composer, 3072)
        composer.endReplaceGroup()
    }
}
