// Stand-in for the wheel picker library (com.wheelpicker): an item that the picker shows by its display name.
package com.wheelpicker.widget;

public interface PickString {
    String pickDisplayName();
}
