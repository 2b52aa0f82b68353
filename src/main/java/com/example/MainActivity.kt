/*
 * Builds the app's root Compose UI as one screen. It reads a single UI state from RadioViewModel,
 * shows four tabbed destinations through a NavHost, and layers the mini player, now-playing sheet,
 * audio settings, sign-in sheet and drive mode on top. User actions go back to the view model as
 * method calls, and the new state comes down again on the next recomposition. Width decides the
 * layout: below 600dp a bottom bar carries the mini player and the tabs, otherwise a side rail
 * holds the tabs and the mini player floats over the content. Every play action first passes
 * through ensureNotificationPermissionOnce, which asks for the notification permission at most
 * once.
 */
package com.example

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmarks
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Style
import androidx.compose.material.icons.outlined.Bookmarks
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Radio
import androidx.compose.material.icons.outlined.Style
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.data.ads.HouseAds
import com.example.ui.components.ValhallaDock
import com.example.ui.components.ValhallaAtmosphereBackground
import com.example.ui.screens.AudioSettingsSheet
import com.example.ui.screens.DriveModeScreen
import com.example.ui.screens.LibraryScreen
import com.example.ui.screens.NowPlayingSheet
import com.example.ui.screens.OdinScreen
import com.example.ui.screens.SignInSheet
import com.example.ui.screens.SwipeScreen
import com.example.ui.screens.TuneScreen
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldDark
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaObsidianSoft
import com.example.viewmodel.RadioViewModel

/**
 * The order of this list is the order of items in both the bottom bar and the rail. Each entry
 * pairs a route with its label resource, a filled icon for the selected state and an outlined icon
 * otherwise.
 */
private val NavDestinations = listOf(
    ValhallaNavDestination(ROUTE_TUNE, R.string.nav_tune, Icons.Filled.Radio, Icons.Outlined.Radio),
    ValhallaNavDestination(ROUTE_SWIPE, R.string.nav_swipe, Icons.Filled.Style, Icons.Outlined.Style),
    ValhallaNavDestination(ROUTE_ODIN, R.string.nav_odin, Icons.Filled.Explore, Icons.Outlined.Explore),
    ValhallaNavDestination(ROUTE_LIBRARY, R.string.nav_library, Icons.Filled.Bookmarks, Icons.Outlined.Bookmarks),
)

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = appContent)
    }
}

/**
 * Owns only transient UI flags: which overlays are open and whether the permission was asked.
 * Everything else is read from model.uiState, so every screen receives the same state object and
 * calls back into model.
 */
@Composable
fun RadioValhallaApp(model: RadioViewModel = viewModel()) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the UI
    // ignores state changes in the background and picks up the latest value when it returns.
    val state by model.uiState.collectAsStateWithLifecycle()
    val navController = rememberNavController()
    // The back stack entry is null until the NavHost pushes its first entry. The fallback keeps
    // the Tune tab highlighted on that first frame, matching the NavHost start destination.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route ?: ROUTE_TUNE
    // Remembered so the host, and any snackbar it is showing, survive recomposition; the message
    // collector below feeds it.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // These flags use rememberSaveable, so an open sheet or drive mode stays open across
    // configuration changes and saved-state restoration.
    var nowPlayingOpen by rememberSaveable { mutableStateOf(false) }
    var driveOpen by rememberSaveable { mutableStateOf(false) }
    var signInOpen by rememberSaveable { mutableStateOf(false) }
    var audioSettingsOpen by rememberSaveable { mutableStateOf(false) }
    // Saved alongside the sheet flags so the permission prompt is not shown again after a
    // configuration change.
    var askedNotificationPermission by rememberSaveable { mutableStateOf(false) }
    // The result callback ignores the answer. Playback goes ahead whether the user grants or
    // denies, and the request is not repeated because the asked flag is already set.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { _ -> }

    // Every tab switch pops back to the start destination and saves the state of the tabs it pops.
    // The back stack therefore never holds more than the start tab plus the current one. Example:
    // Tune, then Swipe, then Library leaves tune and library on the stack, and Back returns to
    // Tune.
    fun navigateTo(route: String) {
        navController.navigate(route) {
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            // Tapping the tab that is already on top does not push a second copy of it.
            launchSingleTop = true
            // Returning to a tab restores the state saved when it was popped, such as its nested
            // entries and saved UI state.
            restoreState = true
        }
    }

    // Keyed on Unit, so one collector runs for as long as this composable stays in the
    // composition. showSnackbar suspends until the snackbar is dismissed or times out, so messages
    // are displayed one at a time in arrival order.
    LaunchedEffect(Unit) {
        model.messages.collect { message -> snackbarHostState.showSnackbar(message) }
    }

    // BoxWithConstraints exposes maxWidth for the layout choice. Overlays composed after the
    // Scaffold inside it are drawn above it, with drive mode last.
    ValhallaAtmosphereBackground {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Wide screens get a navigation rail instead of the bottom bar.
            val wideLayout = maxWidth >= 600.dp
            // Scaffold insets are zeroed so that no inset is applied twice. The bottom bar pads
            // for the navigation bars itself, the content box pads for the status bar, and the
            // rail pads for both.
            Scaffold(
                containerColor = Color.Transparent,
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
                bottomBar = {
                    if (!wideLayout) {
                        // The navigation-bar padding wraps both the mini player and the tab bar,
                        // so the two sit together above the system navigation bar.
                        Column(Modifier.windowInsetsPadding(WindowInsets.navigationBars)) {
                            // In the narrow layout the mini player lives in the Scaffold bottom
                            // bar. Its height is therefore part of the padding handed to the
                            // content below, so screens are not hidden under it.
                            ValhallaDock(
                                playback = state.playback,
                                trackTitle = state.nowPlayingLabel,
                                onExpandPlayer = { nowPlayingOpen = true },
                                onTogglePlayPause = {
                                    ensureNotificationPermissionOnce(
                                        context,
                                        notificationPermissionLauncher,
                                        askedBefore = askedNotificationPermission,
                                    ) { askedNotificationPermission = true }
                                    model.togglePlayPause()
                                },
                                onPrevious = { model.stepStation(-1) },
                                onNext = { model.stepStation(1) },
                                onToggleShuffle = model::toggleShuffle,
                            )
                            // The bar's own insets are zeroed because the enclosing Column already
                            // added navigation-bar padding.
                            NavigationBar(
                                containerColor = ValhallaObsidianSoft.copy(alpha = 0.96f),
                                contentColor = ValhallaInk,
                                windowInsets = WindowInsets(0, 0, 0, 0),
                            ) {
                                // selected compares the current back stack route with each
                                // destination route. Only the tab whose route is on top shows the
                                // filled icon and the gold indicator.
                                NavDestinations.forEach { destination ->
                                    val selected = currentRoute == destination.route
                                    // Test tags are built from the route, for example "nav_tune",
                                    // so tests can find each tab by its route constant.
                                    NavigationBarItem(
                                        selected = selected,
                                        onClick = { navigateTo(destination.route) },
                                        icon = {
                                            Icon(
                                                if (selected) destination.selectedIcon else destination.unselectedIcon,
                                                contentDescription = stringResource(destination.labelRes),
                                            )
                                        },
                                        modifier = Modifier.testTag("nav_" + destination.route),
                                        label = { Text(stringResource(destination.labelRes), style = MaterialTheme.typography.labelSmall) },
                                        colors = NavigationBarItemDefaults.colors(
                                            selectedIconColor = ValhallaGoldBright,
                                            selectedTextColor = ValhallaGoldBright,
                                            indicatorColor = ValhallaGoldDark,
                                            unselectedIconColor = ValhallaMuted,
                                            unselectedTextColor = ValhallaMuted,
                                        ),
                                    )
                                }
                            }
                        }
                    }
                },
                snackbarHost = { SnackbarHost(snackbarHostState) { data -> Snackbar(data) } },
            ) { padding ->
                Row(Modifier.fillMaxSize().padding(padding)) {
                    // Wide layout only: the rail takes its natural width at the left of the Row,
                    // and the content Box takes the rest through weight.
                    if (wideLayout) {
                        // The Scaffold supplies no insets here, so the rail pads for the status
                        // and navigation bars itself.
                        NavigationRail(
                            modifier = Modifier
                                .fillMaxHeight()
                                .statusBarsPadding()
                                .windowInsetsPadding(WindowInsets.navigationBars),
                            containerColor = ValhallaObsidianSoft,
                            contentColor = ValhallaInk,
                            header = {
                                Spacer(Modifier.height(12.dp))
                                Text(
                                    "V",
                                    style = MaterialTheme.typography.headlineSmall,
                                    color = ValhallaGoldBright,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            },
                        ) {
                            NavDestinations.forEach { destination ->
                                val selected = currentRoute == destination.route
                                // Same selection logic and colors as the bottom bar items, but
                                // tagged "rail_" plus the route, so tests can tell which layout is
                                // showing.
                                NavigationRailItem(
                                    selected = selected,
                                    onClick = { navigateTo(destination.route) },
                                    icon = {
                                        Icon(
                                            if (selected) destination.selectedIcon else destination.unselectedIcon,
                                            contentDescription = stringResource(destination.labelRes),
                                        )
                                    },
                                    modifier = Modifier.testTag("rail_" + destination.route),
                                    label = { Text(stringResource(destination.labelRes), style = MaterialTheme.typography.labelSmall) },
                                    colors = NavigationRailItemDefaults.colors(
                                        selectedIconColor = ValhallaGoldBright,
                                        selectedTextColor = ValhallaGoldBright,
                                        indicatorColor = ValhallaGoldDark,
                                        unselectedIconColor = ValhallaMuted,
                                        unselectedTextColor = ValhallaMuted,
                                    ),
                                )
                            }
                        }
                    }
                    // weight(1f) gives this Box all the width the rail leaves. statusBarsPadding
                    // keeps screen content below the status bar in both layouts.
                    Box(Modifier.weight(1f).fillMaxHeight().statusBarsPadding()) {
                        // The route strings here must match the NavDestinations routes. Otherwise
                        // a tab tap would navigate to a route with no screen, and the selected
                        // check would never match.
                        NavHost(
                            navController = navController,
                            startDestination = ROUTE_TUNE,
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            composable(ROUTE_TUNE) {
                                // The ad is looked up by the "tune" placement key each time this
                                // destination recomposes, separate from the "now_playing" key used
                                // by the now-playing sheet.
                                val tuneAd = state.sponsoredAdFor(HouseAds.PLACEMENT_TUNE)
                                // Tune plays a single station with no list passed. Swipe, Odin,
                                // Library and drive mode instead pass the list the station was
                                // picked from as a second argument.
                                TuneScreen(
                                    uiState = state,
                                    onSearchQueryChange = model::onSearchQueryChanged,
                                    onSubmitSearch = model::submitSearchImmediately,
                                    onSelectQuickFilter = model::selectQuickFilter,
                                    onSelectCollection = model::selectCollection,
                                    onSelectCountry = model::selectCountry,
                                    onSelectGenre = model::selectGenre,
                                    onSelectSort = model::selectSort,
                                    onToggleHideUnverified = model::toggleHideUnverified,
                                    onClearAllFilters = model::clearAllFilters,
                                    onPlayStation = { station ->
                                        ensureNotificationPermissionOnce(context, notificationPermissionLauncher, askedNotificationPermission) { askedNotificationPermission = true }
                                        model.playStation(station)
                                    },
                                    onToggleLike = model::toggleLike,
                                    onRetry = model::retryCatalog,
                                    sponsoredAd = tuneAd,
                                    onDismissAd = model::dismissHouseAd,
                                    onLoadMore = model::loadMoreStations,
                                    onOpenSignIn = { signInOpen = true },
                                )
                            }
                            composable(ROUTE_SWIPE) {
                                // Playing from the swipe screen passes the current swipe deck
                                // along with the station. The play and toggle callbacks both go
                                // through the permission check before calling the model.
                                SwipeScreen(
                                    uiState = state,
                                    onKeepStation = model::keepSwipeStation,
                                    onSkipStation = model::skipSwipeStation,
                                    onAuditionStation = { station ->
                                        ensureNotificationPermissionOnce(context, notificationPermissionLauncher, askedNotificationPermission) { askedNotificationPermission = true }
                                        model.playStation(station, state.swipeDeck)
                                    },
                                    onTogglePlayPause = {
                                        ensureNotificationPermissionOnce(context, notificationPermissionLauncher, askedNotificationPermission) { askedNotificationPermission = true }
                                        model.togglePlayPause()
                                    },
                                    onResetDeck = model::resetSwipeDeck,
                                )
                            }
                            composable(ROUTE_ODIN) {
                                // Odin tracks and queued stations are played through different
                                // model methods: a single track through playOdinTrack, and a
                                // queued item through playStation with the whole odinQueue.
                                OdinScreen(
                                    uiState = state,
                                    onQueryChange = model::onOdinQueryChanged,
                                    onSearch = model::searchOdin,
                                    onPlayTrack = { track ->
                                        ensureNotificationPermissionOnce(context, notificationPermissionLauncher, askedNotificationPermission) { askedNotificationPermission = true }
                                        model.playOdinTrack(track)
                                    },
                                    onAddToQueue = model::addOdinTrackToQueue,
                                    onPlayQueuedTrack = { queued ->
                                        ensureNotificationPermissionOnce(context, notificationPermissionLauncher, askedNotificationPermission) { askedNotificationPermission = true }
                                        model.playStation(queued, state.odinQueue)
                                    },
                                    onRemoveFromQueue = model::removeFromOdinQueue,
                                    onClearQueue = model::clearOdinQueue,
                                )
                            }
                            composable(ROUTE_LIBRARY) {
                                // A missing auth session gives an empty account label rather than
                                // null. The screen gets isSignedIn separately to decide what to
                                // show.
                                LibraryScreen(
                                    uiState = state,
                                    onPlayStation = { station, pool ->
                                        ensureNotificationPermissionOnce(context, notificationPermissionLauncher, askedNotificationPermission) { askedNotificationPermission = true }
                                        model.playStation(station, pool)
                                    },
                                    onToggleLike = model::toggleLike,
                                    onClearHistory = model::clearHistory,
                                    onSetSleepTimer = model::setSleepTimer,
                                    onToggleHideUnverified = model::toggleHideUnverified,
                                    isSignedIn = state.isSignedIn,
                                    accountLabel = state.authSession?.label ?: "",
                                    onOpenSignIn = { signInOpen = true },
                                    onSignOut = model::signOut,
                                    showHouseAds = state.showHouseAds,
                                    onToggleShowHouseAds = model::setShowHouseAds,
                                    themeMode = state.themeMode,
                                    onThemeModeChange = model::setThemeMode,
                                    audioSummary = state.audioOutput.label,
                                    onOpenAudioSettings = { audioSettingsOpen = true },
                                )
                            }
                        }
                        // The wide layout has no bottom bar, so the mini player is overlaid at the
                        // bottom centre of the content Box and can cover the end of screen
                        // content. Navigation-bar padding plus 8dp lifts it from the edge.
                        if (wideLayout) {
                            ValhallaDock(
                                playback = state.playback,
                                trackTitle = state.nowPlayingLabel,
                                onExpandPlayer = { nowPlayingOpen = true },
                                onTogglePlayPause = {
                                    ensureNotificationPermissionOnce(context, notificationPermissionLauncher, askedNotificationPermission) { askedNotificationPermission = true }
                                    model.togglePlayPause()
                                },
                                onPrevious = { model.stepStation(-1) },
                                onNext = { model.stepStation(1) },
                                onToggleShuffle = model::toggleShuffle,
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .windowInsetsPadding(WindowInsets.navigationBars)
                                    .padding(bottom = 8.dp),
                            )
                        }
                    }
                }
            }

            // The sheet needs a station for its liked and reported checks, so it is only composed
            // while one is current. nowPlayingOpen is not reset here: if playback clears the
            // station while the sheet is open, the sheet shows again once a station becomes
            // current.
            state.playback.currentStation?.let { station ->
                if (nowPlayingOpen) {
                    // Previous and next call stepStation with -1 and 1, the same mapping drive
                    // mode uses.
                    NowPlayingSheet(
                        playback = state.playback,
                        subtitle = state.nowPlayingLabel,
                        isLiked = station.id in state.likedIds,
                        reported = station.id in state.reportedIds,
                        sleepTimerRemainingSeconds = state.sleepTimerRemainingSeconds,
                        onDismiss = { nowPlayingOpen = false },
                        onTogglePlayPause = {
                            ensureNotificationPermissionOnce(context, notificationPermissionLauncher, askedNotificationPermission) { askedNotificationPermission = true }
                            model.togglePlayPause()
                        },
                        onPrevious = { model.stepStation(-1) },
                        onNext = { model.stepStation(1) },
                        onRetry = model::retryPlayback,
                        onToggleLike = model::toggleLike,
                        onReportNotWorking = model::reportNotWorking,
                        onVolumeChange = model::setVolume,
                        onToggleMute = model::toggleMute,
                        onCycleSleepTimer = {
                            // Cycles off -> 15 -> 30 -> 60 minutes -> off.
                            val remaining = state.sleepTimerRemainingSeconds
                            val nextMinutes = when {
                                // Trace of the cycle: with no timer, 15 is chosen. Right after
                                // that about 900 seconds remain, so the next tap picks 30. About
                                // 1800 remain then, so the next tap picks 60. 3600 is above 1800,
                                // so the next tap sends 0.
                                remaining == null -> 15
                                // The thresholds compare the time left, not the last choice. A
                                // 15-minute timer that has run down to 300 seconds still steps to
                                // 30 on the next tap. A 60-minute timer down to 1700 seconds steps
                                // back to 60.
                                remaining <= 900 -> 30
                                remaining <= 1800 -> 60
                                else -> 0
                            }
                            model.setSleepTimer(nextMinutes)
                        },
                        onOpenDriveMode = { driveOpen = true },
                        ad = state.sponsoredAdFor(HouseAds.PLACEMENT_NOW_PLAYING),
                        onDismissAd = model::dismissHouseAd,
                    )
                }
            }
            if (audioSettingsOpen) {
                // The sheet reports setting changes as a transform function, which is passed
                // straight to model.updateIndigo. The EQ preset and band controls have their own
                // model setters.
                AudioSettingsSheet(
                    indigo = state.indigo,
                    output = state.audioOutput,
                    spatialAudio = state.platformSpatialSupported,
                    onDismiss = { audioSettingsOpen = false },
                    onUpdate = model::updateIndigo,
                    onPreset = model::applyEqPreset,
                    onBand = model::setEqBand,
                )
            }
            if (signInOpen) {
                // The sheet is driven entirely by model state: session, device start data, busy
                // flag and message all come from uiState. It stays on screen only while signInOpen
                // is true.
                SignInSheet(
                    session = state.authSession,
                    start = state.deviceStart,
                    isLoading = state.signInBusy,
                    message = state.signInMessage,
                    onStart = model::beginSignIn,
                    onCheckNow = model::checkSignInNow,
                    onSignOut = model::signOut,
                    onDismiss = { signInOpen = false },
                )
            }
            // Both slides use half the full height as the offset. On an 800-pixel-tall screen,
            // drive mode enters from 400 pixels down while fading in, and leaves the same way.
            // Because it is composed last in this Box, it covers the Scaffold.
            AnimatedVisibility(
                visible = driveOpen,
                enter = slideInVertically { it / 2 } + fadeIn(),
                exit = slideOutVertically { it / 2 } + fadeOut(),
            ) {
                // Drive mode gets the whole state. Its play actions go through the same permission
                // check as the other screens.
                DriveModeScreen(
                    uiState = state,
                    onClose = { driveOpen = false },
                    onTogglePlayPause = {
                        ensureNotificationPermissionOnce(context, notificationPermissionLauncher, askedNotificationPermission) { askedNotificationPermission = true }
                        model.togglePlayPause()
                    },
                    onPrevious = { model.stepStation(-1) },
                    onNext = { model.stepStation(1) },
                    onToggleLike = model::toggleLike,
                    onPlayStation = { station, pool ->
                        ensureNotificationPermissionOnce(context, notificationPermissionLauncher, askedNotificationPermission) { askedNotificationPermission = true }
                        model.playStation(station, pool)
                    },
                )
            }
        }
    }
}

// Requests the notification permission on Android 13+ at most once, unless it is already granted.
private fun ensureNotificationPermissionOnce(
    context: Context,
    launcher: ActivityResultLauncher<String>,
    askedBefore: Boolean,
    markAsked: () -> Unit,
) {
    // POST_NOTIFICATIONS is a runtime permission only from API 33. Older devices never get a
    // prompt and never set the flag.
    if (askedBefore || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
    // ContextCompat performs the check on every API level, but here it only runs on API 33 and
    // above.
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED
    // Returning early without marking means a permission granted now but revoked later can still
    // be requested once.
    if (granted) return
    // The flag is set before the dialog is shown. A denial or dismissal therefore also counts as
    // the one request, for as long as the saved state lives.
    markAsked()
    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
}

/**
 * The same strings serve as routes in the NavHost, keys for tab selection, and suffixes of the
 * "nav_" and "rail_" test tags.
 */
private const val ROUTE_TUNE = "tune"
private const val ROUTE_SWIPE = "swipe"
private const val ROUTE_ODIN = "odin"
private const val ROUTE_LIBRARY = "library"
