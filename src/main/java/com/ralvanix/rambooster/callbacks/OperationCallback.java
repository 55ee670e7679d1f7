/*
 * Single-method callback that InfoDialog runs when the user goes ahead with a boost.
 */
package com.ralvanix.rambooster.callbacks;

public interface OperationCallback {
    void onSuccess();
}
