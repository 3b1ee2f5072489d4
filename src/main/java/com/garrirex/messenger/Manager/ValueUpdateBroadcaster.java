package com.garrirex.messenger.Manager;

import java.util.ArrayList;

import androidx.annotation.Nullable;

/**
 * Holds the last emitted value and hands every new one to the registered callbacks. A callback
 * gets the value in force as soon as it is added.
 */
public class ValueUpdateBroadcaster<T> {

    private final ArrayList<ValueUpdateCallback<T>> callbacks = new ArrayList<>();
    @Nullable
    private T value;

    public ValueUpdateBroadcaster(@Nullable T initialValue) {
        value = initialValue;
    }

    public void addUpdateCallback(ValueUpdateCallback<T> callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        callback.onValueUpdate(value);
    }

    public void removeUpdateCallback(ValueUpdateCallback<T> callback) {
        callbacks.remove(callback);
    }

    public void emitValueUpdates(@Nullable T newValue) {
        value = newValue;
        // A copy, so a callback may remove itself while being notified.
        for (ValueUpdateCallback<T> callback : new ArrayList<>(callbacks)) {
            callback.onValueUpdate(newValue);
        }
    }

    public interface ValueUpdateCallback<T> {
        void onValueUpdate(T value);
    }
}
