/*
 * Callback contract with one no-argument method for each navigation menu entry, so the implementer
 * handles each selection separately.
 */
package com.brareto.zoomclient.callback.navigation

interface NavigationItemListener {
    fun onHomeClick()
    fun onOrdersClick()
    fun onWalletClick()
    fun onFAQClick()
    fun onContactUsClick()
    fun onAboutAppClick()
    fun onComplainClick()
    fun onShareAppClick()
    fun onConditionClick()
    fun onServicesClick()
    fun onSettingsClick()

}
