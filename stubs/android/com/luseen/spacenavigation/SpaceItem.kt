// Stand-in for com.luseen.spacenavigation (SpaceNavigationView): not served by the registry.
package com.luseen.spacenavigation

class SpaceItem(val itemName: String, val itemIcon: Int)
