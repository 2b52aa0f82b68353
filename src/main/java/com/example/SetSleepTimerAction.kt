/*
 * Passes the minutes value to setSleepTimer unchanged, with no range check here.
 */
package com.example

import com.example.viewmodel.RadioViewModel

class SetSleepTimerAction(private val viewModel: RadioViewModel) : (Int) -> Unit {
    override fun invoke(minutes: Int) = viewModel.setSleepTimer(minutes)
}
