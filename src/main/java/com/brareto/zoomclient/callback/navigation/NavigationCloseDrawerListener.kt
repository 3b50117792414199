/*
 * Single-method callback that an implementer receives when a navigation drawer closes, passing a
 * Boolean flag.
 */
package com.brareto.zoomclient.callback.navigation

interface NavigationCloseDrawerListener {
    fun onDrawerClose(arrow: Boolean)
}
