package com.renvafen.pickerview.data;

/**
 * An item of a picker wheel: the text the wheel shows for it.
 */
public interface PickerViewData {
    String getPickerViewText();
}
