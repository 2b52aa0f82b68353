/*
 * Draws a full-height bottom sheet that shows the current audio output and lets the user edit an
 * IndigoSettings value through sliders, switches and preset chips. The sheet holds no state of its
 * own. Every control reads its value from the indigo argument and reports changes upward. Most
 * controls send an onUpdate transform that copies the settings with one field changed, while
 * equaliser presets and bands go through onPreset and onBand. Private building blocks give
 * sliders, toggles, section titles and info boxes a shared layout, colours, test tags and
 * accessibility text, and small formatters turn raw floats into the labels that are both shown and
 * announced.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Equalizer
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Hearing
import androidx.compose.material.icons.filled.Speaker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.audio.IndigoEqPreset
import com.example.audio.IndigoSettings
import com.example.audio.OutputDevice
import com.example.audio.OutputKind
import com.example.audio.indigoEqFrequencies
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldDark
import com.example.ui.theme.ValhallaGoldOnPrimary
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaLine
import com.example.ui.theme.ValhallaLineStrong
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaObsidian
import com.example.ui.theme.ValhallaPanel
import com.example.ui.theme.ValhallaPanelElevated

/**
 * The Indigo sound settings sheet: tone, equaliser, stereo stage, hearing and
 * balance controls, plus a readout of the current output device.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun AudioSettingsSheet(
    indigo: IndigoSettings,
    output: OutputDevice,
    /** True when the phone reports Android spatial audio. */
    spatialAudio: Boolean,
    onDismiss: () -> Unit,
    onUpdate: (transform: (IndigoSettings) -> IndigoSettings) -> Unit,
    onPreset: (IndigoEqPreset) -> Unit,
    onBand: (band: Int, decibels: Float) -> Unit
) {
    // skipPartiallyExpanded = true opens the sheet straight to its full height with no half-open
    // stop, and any dismissal the sheet detects is passed to onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = ValhallaPanel,
        contentColor = ValhallaInk
    ) {
        // verticalScroll comes before the paddings, so the side and bottom padding scroll with the
        // content. navigationBarsPadding keeps the last lines above the system navigation bar, and
        // the extra 26 dp sits below that.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .navigationBarsPadding()
                .padding(bottom = 26.dp)
        ) {
            Text("INDIGO ENGINE", color = ValhallaGoldBright, style = MaterialTheme.typography.labelSmall)
            Text("Sound", color = ValhallaInk, style = MaterialTheme.typography.headlineLarge)
            Spacer(Modifier.height(4.dp))
            Text(
                "Every control changes the sound itself: tone, space and level, on every station.",
                color = ValhallaMuted, style = MaterialTheme.typography.bodySmall
            )

            Spacer(Modifier.height(16.dp))
            // Shows whatever device is passed in as output, so the line changes only when the
            // caller passes a new OutputDevice.
            OutputLine(device = output)
            Spacer(Modifier.height(18.dp))

            // -------------------------------------------------------------
            // Tone
            // -------------------------------------------------------------
            SectionTitle("Tone")
            // Each tone slider covers -12 to +12 dB and sends a transform rather than finished
            // settings, so the caller applies it to its own current IndigoSettings and only
            // toneBassDb changes here. For example, 3.47 is labelled "+3.4 dB".
            SettingSlider("Bass", indigo.toneBassDb, -12f..12f, decibels(indigo.toneBassDb), "indigo_bass") {
                onUpdate { s -> s.copy(toneBassDb = it) }
            }
            // Same pattern as Bass, changing only toneMidDb.
            SettingSlider("Mid", indigo.toneMidDb, -12f..12f, decibels(indigo.toneMidDb), "indigo_mid") {
                onUpdate { s -> s.copy(toneMidDb = it) }
            }
            // Same pattern as Bass, changing only toneTrebleDb.
            SettingSlider("Treble", indigo.toneTrebleDb, -12f..12f, decibels(indigo.toneTrebleDb), "indigo_treble") {
                onUpdate { s -> s.copy(toneTrebleDb = it) }
            }

            Spacer(Modifier.height(10.dp))

            // -------------------------------------------------------------
            // Equaliser
            // -------------------------------------------------------------
            SectionTitle("Five band equaliser")
            Text(
                "Off by default. Pick a preset, or move a band to make your own.",
                color = ValhallaMuted, style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(8.dp))
            // FlowRow wraps the preset chips onto further lines when they do not fit the sheet
            // width, with 8 dp between chips in both directions.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One chip is drawn per IndigoEqPreset entry, in declaration order, and its test
                // tag comes from the lowercased enum name, so OFF gets "eq_preset_off". A non-OFF
                // chip is selected whenever eqPreset matches it, whatever eqEnabled says. The OFF
                // chip is selected only when eqPreset is OFF and eqEnabled is false, so OFF with
                // eqEnabled true shows no chip selected.
                IndigoEqPreset.entries.forEach { preset ->
                    val selected = indigo.eqPreset == preset && (
                        preset != IndigoEqPreset.OFF || !indigo.eqEnabled
                    )
                    // The same selected value drives both the chip colours and its border, so fill
                    // and border always agree.
                    FilterChip(
                        selected = selected,
                        onClick = { onPreset(preset) },
                        label = { Text(preset.label) },
                        modifier = Modifier
                            .heightIn(min = 44.dp)
                            .testTag("eq_preset_${preset.name.lowercase()}"),
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = ValhallaPanelElevated,
                            labelColor = ValhallaMuted,
                            selectedContainerColor = ValhallaGoldDark,
                            selectedLabelColor = ValhallaGoldBright
                        ),
                        border = FilterChipDefaults.filterChipBorder(
                            enabled = true, selected = selected,
                            borderColor = ValhallaLineStrong, selectedBorderColor = ValhallaGold
                        )
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // eqBandsDb is read by position against indigoEqFrequencies. A band with no stored
            // value shows and starts from 0 dB, and moving it calls onBand with that position, so
            // the third frequency sends index 2 and is tagged "eq_band_2".
            val bands = indigo.eqBandsDb
            indigoEqFrequencies.forEachIndexed { index, frequency ->
                SettingSlider(
                    label = bandLabel(frequency),
                    value = bands.getOrElse(index) { 0f },
                    range = -12f..12f,
                    valueText = decibels(bands.getOrElse(index) { 0f }),
                    tag = "eq_band_$index"
                ) { onBand(index, it) }
            }

            Spacer(Modifier.height(6.dp))
            // Flipping the switch updates evenVolume through the same copy-transform path the
            // sliders use.
            ToggleRow(
                title = "Even volume",
                subtitle = "Evens the difference between quiet and loud stations. Slow and gentle.",
                checked = indigo.evenVolume,
                tag = "indigo_even_volume"
            ) { onUpdate { s -> s.copy(evenVolume = it) } }

            Spacer(Modifier.height(14.dp))

            // -------------------------------------------------------------
            // Space
            // -------------------------------------------------------------
            SectionTitle("Space")
            // Only this wording depends on spatialAudio; the Width and Room sliders below are
            // shown and editable either way.
            Text(
                if (spatialAudio)
                    "This phone has Android spatial audio. Android adds space when you turn it on in the phone's sound settings. The Indigo stage below adds width when it is off."
                else
                    "This phone has no Android spatial audio, so the Indigo stereo stage does the work.",
                color = ValhallaMuted, style = MaterialTheme.typography.bodySmall
            )
            Column(modifier = Modifier.fillMaxWidth()) {
                Spacer(Modifier.height(6.dp))
                // Width and Room run from 0 to 1 and are shown as whole percentages, so 0.456
                // reads "45%".
                SettingSlider("Width", indigo.width, 0f..1f, percent(indigo.width), "indigo_width") {
                    onUpdate { s -> s.copy(width = it) }
                }
                SettingSlider("Room", indigo.room, 0f..1f, percent(indigo.room), "indigo_room") {
                    onUpdate { s -> s.copy(room = it) }
                }
                Text(
                    "The stream is stereo. This stage widens it and adds a little room. It is not 5.1 or 7.1.",
                    color = ValhallaMuted, style = MaterialTheme.typography.bodySmall
                )
            }

            Spacer(Modifier.height(14.dp))

            // -------------------------------------------------------------
            // Hearing and balance
            // -------------------------------------------------------------
            SectionTitle("Hearing and balance")
            ToggleRow(
                title = "Mono audio",
                subtitle = "Both channels in both ears. Useful with one earbud or one hearing aid.",
                checked = indigo.mono,
                tag = "indigo_mono"
            ) { onUpdate { s -> s.copy(mono = it) } }

            Spacer(Modifier.height(6.dp))
            // Balance runs from -1 to +1, and -1 shows "Left 100%" while +1 shows "Right 100%".
            // balanceLabel treats anything within 0.04 of zero as "Centre".
            SettingSlider("Balance", indigo.balance, -1f..1f, balanceLabel(indigo.balance), "indigo_balance") {
                onUpdate { s -> s.copy(balance = it) }
            }

            // The range starts at 0.2, so this slider cannot set the limit below 20%, its lowest
            // label.
            SettingSlider(
                "Headphone volume limit",
                indigo.headphoneLimit, 0.2f..1f,
                percent(indigo.headphoneLimit), "indigo_limit"
            ) { onUpdate { s -> s.copy(headphoneLimit = it) } }
            Text(
                "The limit caps what Indigo sends to headphones, hearing aids and the car.",
                color = ValhallaMuted, style = MaterialTheme.typography.bodySmall
            )

            Spacer(Modifier.height(14.dp))

            // -------------------------------------------------------------
            // Output behaviour readout
            // -------------------------------------------------------------
            when {
                // HEARING_AID is tested before isHeadset, so if isHeadset is also true for a
                // hearing aid, the hearing aid message still wins.
                output.kind == OutputKind.HEARING_AID ->
                    InfoLine("A hearing aid is connected. Sound stays on it, and playback pauses if it drops.")
                // Any other device reporting isHeadset gets the headphone message, and everything
                // else falls through to the speaker message.
                output.isHeadset ->
                    InfoLine("Headphones are connected. Unplugging or leaving range pauses the radio.")
                else ->
                    InfoLine("Playing on the phone speaker. Connect headphones for the full Indigo stage.")
            }
            Spacer(Modifier.height(6.dp))
            Text(
                "Hearing aids pair in Android Bluetooth settings. When one is on, it appears above and the speaker stays silent.",
                color = ValhallaMuted, style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

// ------------------------------------------------------------------------
// Building blocks
// ------------------------------------------------------------------------

@Composable
private fun OutputLine(device: OutputDevice) {
    // The when is used as a value with no else branch, so every OutputKind must be mapped, and a
    // new kind will not compile until it gets an icon. UNKNOWN shares the speaker icon.
    val icon = when (device.kind) {
        OutputKind.HEARING_AID -> Icons.Filled.Hearing
        OutputKind.WIRED, OutputKind.BLUETOOTH, OutputKind.USB -> Icons.Filled.Headphones
        OutputKind.SPEAKER, OutputKind.UNKNOWN -> Icons.Filled.Speaker
    }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("audio_output_line")
            .semantics(mergeDescendants = false) {
                contentDescription = "Output device"
                // Screen readers hear "Output device", then the label alone when name is blank, or
                // "label, name" otherwise. The visible text below joins the same two parts with a
                // middle dot instead.
                stateDescription = "${device.label}${if (device.name.isBlank()) "" else ", ${device.name}"}"
            },
        shape = RoundedCornerShape(14.dp),
        color = ValhallaPanelElevated,
        border = BorderStroke(1.dp, ValhallaLine)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The icon has a null description because the surface's semantics already name the
            // device.
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = ValhallaGold)
            Column {
                Text("OUTPUT", color = ValhallaMuted, style = MaterialTheme.typography.labelSmall)
                // maxLines = 1 with an ellipsis keeps a long device name from wrapping the output
                // line.
                Text(
                    if (device.name.isBlank()) device.label else "${device.label} · ${device.name}",
                    color = ValhallaInk,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Draws a section header as an equaliser icon plus the text uppercased, so "Hearing and balance"
 * shows as "HEARING AND BALANCE".
 */
@Composable
private fun SectionTitle(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(Icons.Filled.Equalizer, contentDescription = null, modifier = Modifier.size(16.dp), tint = ValhallaGold)
        Text(text.uppercase(), color = ValhallaGoldBright, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Draws a labelled slider used for tone, bands, stage, balance and limit. The caller formats
 * valueText, so the figure shown above the track and the stateDescription read aloud are always
 * the same string. onChange receives every drag position directly, with no rounding or throttling
 * here.
 */
@Composable
private fun SettingSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    valueText: String,
    tag: String,
    onChange: (Float) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(label, color = ValhallaInk, style = MaterialTheme.typography.bodyMedium)
            Text(valueText, color = ValhallaGoldBright, style = MaterialTheme.typography.labelMedium)
        }
        // heightIn(min = 44.dp) keeps the touch area at least 44 dp tall, and the test tag sits on
        // the Slider itself rather than on the whole column.
        Slider(
            value = value,
            onValueChange = onChange,
            valueRange = range,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp)
                .testTag(tag)
                .semantics(mergeDescendants = false) {
                    contentDescription = label
                    stateDescription = valueText
                },
            colors = SliderDefaults.colors(
                thumbColor = ValhallaGold,
                activeTrackColor = ValhallaGold,
                inactiveTrackColor = ValhallaObsidian
            )
        )
    }
}

/**
 * Draws the title and subtitle on the left and a Switch on the right, where weight(1f) on the text
 * column takes all free width and pushes the switch to the end. The test tag covers the whole row,
 * but taps are handled only by the Switch, since the row itself has no click handler.
 */
@Composable
private fun ToggleRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    tag: String,
    onChecked: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .testTag(tag),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = ValhallaInk, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, color = ValhallaMuted, style = MaterialTheme.typography.bodySmall)
        }
        Switch(
            checked = checked,
            onCheckedChange = onChecked,
            modifier = Modifier.semantics(mergeDescendants = false) {
                contentDescription = title
                // Announces "On" or "Off" from checked, with the title as the control's name.
                stateDescription = if (checked) "On" else "Off"
            },
            colors = SwitchDefaults.colors(
                checkedThumbColor = ValhallaGoldOnPrimary,
                checkedTrackColor = ValhallaGold
            )
        )
    }
}

/**
 * Draws the highlighted box for the output notes, with a gold-dark fill and a gold border at 30%
 * alpha.
 */
@Composable
private fun InfoLine(text: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = ValhallaGoldDark,
        border = BorderStroke(1.dp, ValhallaGold.copy(alpha = 0.3f))
    ) {
        Text(
            text,
            modifier = Modifier.padding(12.dp),
            color = ValhallaGoldBright,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

// Truncates to one decimal place.
private fun decibels(value: Float): String {
    // Multiplying by 10, truncating toward zero and dividing back keeps one decimal, so 3.47
    // becomes "+3.4 dB" and -2.58 becomes "-2.5 dB". Only values still above zero after truncation
    // get a plus, so 0.04 shows "0.0 dB".
    val truncated = (value * 10f).toInt() / 10f
    val sign = if (truncated > 0f) "+" else ""
    return "$sign$truncated dB"
}

/**
 * Truncates rather than rounds, so 0.999 shows "99%" and 1 shows "100%".
 */
private fun percent(value: Float): String = "${(value * 100).toInt()}%"

/**
 * The dead zone includes both ends, so -0.04 and 0.04 read "Centre", while 0.05 reads "Right 5%"
 * and -0.3 reads "Left 30%". The percentage is truncated, as in percent.
 */
private fun balanceLabel(value: Float): String = when {
    value < -0.04f -> "Left ${ (-value * 100).toInt() }%"
    value > 0.04f -> "Right ${ (value * 100).toInt() }%"
    else -> "Centre"
}

/**
 * Integer division drops any remainder, so 1000 and 3000 give "1 kHz" and "3 kHz" while 1500 also
 * gives "1 kHz". Values below 1000 stay in Hz, so 250 gives "250 Hz".
 */
private fun bandLabel(frequency: Int): String =
    if (frequency >= 1000) "${frequency / 1000} kHz" else "$frequency Hz"
