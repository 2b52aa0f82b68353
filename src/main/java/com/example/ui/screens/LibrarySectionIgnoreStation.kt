/*
 * Being an object, it is one shared instance, and its empty body means reusing it never changes
 * behaviour.
 */
package com.example.ui.screens

import com.example.data.model.RadioStation

// No-op play handler for the library cards row.
internal object LibrarySectionIgnoreStation : (RadioStation) -> Unit {
    override fun invoke(unused: RadioStation) {}
}
