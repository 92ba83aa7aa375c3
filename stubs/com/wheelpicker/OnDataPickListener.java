// Stand-in for the wheel picker library (com.wheelpicker): told of the item confirmed in DataPicker.
package com.wheelpicker;

public interface OnDataPickListener<T> {
    void onDataPicked(int index, String item, T data);
}
