package com.renvafen.pickerview.model;

/** An item that gives its own text for a picker column. */
public interface IPickerViewData {
    String getPickerViewText();
}
