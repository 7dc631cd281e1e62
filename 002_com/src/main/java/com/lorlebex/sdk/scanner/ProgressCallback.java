/*
 * Abstract listener that receives a start event and integer error codes.
 */
package com.lorlebex.sdk.scanner;

public abstract class ProgressCallback {
    public abstract void onStart();
    public abstract void onError(int errorCode);
}
