// Stand-in for com.luseen.spacenavigation (SpaceNavigationView): not served by the registry.
// Java, so Kotlin implementers may declare itemName as String or String?.
package com.luseen.spacenavigation;

public interface SpaceOnClickListener {
    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
