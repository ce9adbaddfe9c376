package org.zenriren.audiobookstorrent.ui.locallib

import androidx.fragment.app.Fragment

/**
 * Bundles a fragment with a back-stack flag and an optional tag; the defaults are false and null.
 */
data class FragmentNavigationRequest (
    val fragment: Fragment,
    val backStack: Boolean = false,
    val tag: String? = null
)
