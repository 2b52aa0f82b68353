/*
 * Renders one library section for index i. The entry from items gives the header's title and
 * subtitle. The tree's children of that entry feed CardRow with onOpen plus a do-nothing second
 * handler. Composer calls must stay in order: change checks, optional skip, then one replace group
 * that is always closed.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.example.car.CarBrowseTree
import com.example.car.CarEntry
import com.example.data.model.RadioStation

// Item content for the library list: the section header plus a row of cards
// for the entry at index [i]. [LibrarySectionIgnoreStation] is the row's
// play handler, remembered so the same instance is reused.
internal class LibrarySectionItemContent(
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
        composer.startReplaceGroup(474150547)
        SectionHeader(entry.title, entry.subtitle, composer, 0)
        val list = tree.childrenOf(entry.id)
        // Remembered values are matched by position within the group. The first composition finds
        // Composer.Empty and stores the handler; later ones read it back from the same slot.
        var remembered = composer.rememberedValue()
        if (remembered == Composer.Empty) {
            remembered = LibrarySectionIgnoreStation
            composer.updateRememberedValue(remembered)
        }
        // The unchecked cast holds only while this slot is written solely with the handler above.
        @Suppress("UNCHECKED_CAST")
        val onPrimary = remembered as (RadioStation) -> Unit
        CardRow(list, onOpen, onPrimary, "Nothing here yet", composer, 3456)
        composer.endReplaceGroup()
    }
}
