package com.belnolix.radioding.Wheel;

import android.content.Context;

/**
 * The items of a WheelView, from an array of texts.
 */
public class ArrayWheelAdapter {

    private final String[] items;

    public ArrayWheelAdapter(Context context, String[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        return items[index];
    }
}
