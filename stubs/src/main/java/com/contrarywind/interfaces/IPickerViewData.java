// Stands in for Android-PickerView 4.1.x (com.contrarywind.interfaces.IPickerViewData).
package com.contrarywind.interfaces;

/** An item that gives its own text for a picker wheel. */
public interface IPickerViewData {
    String getPickerViewText();
}
