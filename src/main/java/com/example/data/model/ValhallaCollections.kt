/*
 * Builds the quick-pick shelves as a fresh list on every call, so the seasonal check follows the
 * device clock at call time. Each shelf gets an id, two short texts, a blurb, two colours and a
 * filter string. The filter is either comma-separated country codes or, after a null,
 * comma-separated tags.
 */
package com.example.data.model

import androidx.compose.ui.graphics.Color
import java.util.Calendar

object ValhallaCollections {
    /** The fixed shelves, with the seasonal holiday shelf put first in
     *  November and December only. */
    fun currentShelves(): List<QuickPickCollection> {
        // Mutable so the holiday shelf can be inserted at index 0; nordic and tokyo pass country
        // codes with no tag list, the rest pass null codes and tags.
        val base = mutableListOf(
            QuickPickCollection("nordic", "After hours", "Nordic nights", "Fjord-deep radio from the far north.", Color(0xFF243948), Color(0xFF0B1115), "NO,SE,DK,FI,IS"),
            QuickPickCollection("tokyo", "City lights", "Tokyo after dark", "The electric hush of a city that never quite sleeps.", Color(0xFF4B2540), Color(0xFF150E18), "JP"),
            QuickPickCollection("soul", "Warm blooded", "Soul & R&B", "Slow burners, Sunday morning and the good kind of ache.", Color(0xFF50311E), Color(0xFF17100C), null, "soul,rnb,r&b,gospel,funk,motown"),
            QuickPickCollection("jazz", "Coastal", "Jazz by the water", "Brushed drums, salt air and a table for one.", Color(0xFF1F3D4A), Color(0xFF0C1215), null, "jazz,lounge,bossa,big band,swing"),
            QuickPickCollection("pop", "Worldwide", "Global pop", "Hooks from every time zone, all at once.", Color(0xFF4B344E), Color(0xFF161017), null, "pop,hits,top 40,dance,party"),
            QuickPickCollection("focus", "Deep work", "Deep focus", "Ambient, classical and room to think.", Color(0xFF243F3B), Color(0xFF0B1413), null, "ambient,classical,chillout,downtempo,meditation"),
        )
        // Calendar.MONTH is zero-based, so the check compares against named constants; a call in
        // December returns seven shelves led by holiday, a call in January the six fixed ones.
        when (Calendar.getInstance().get(Calendar.MONTH)) {
            Calendar.DECEMBER, Calendar.NOVEMBER -> base.add(0, QuickPickCollection("holiday", "Seasonal", "Winter & Holiday", "Warm fireside classics and festive signals worldwide.", Color(0xFF4A2522), Color(0xFF140B0B), null, "christmas,holiday,xmas,festive,winter"))
        }
        return base
    }
}
