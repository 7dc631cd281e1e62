package com.baidu.libnetutil.diagnosis;

/**
 * State of one network diagnosis, shared by the check thread, the probes and the main thread.
 * Each step has one bit (0x1 router link, 0x2 internet, 0x4 ping, 0x8 resource, 0x10 DNS,
 * 0x20 Wi-Fi safety, 0x40 finished); for each bit it holds whether the step was checked and its
 * result. It also holds whether the view's check animation has finished a turn.
 */
public class DiagnosisStateCode {

    private int checkedBits = 0;
    private int resultBits = 0;
    private boolean viewRotated = false;

    /**
     * Marks the step as checked with the given result.
     */
    public synchronized void setLogicalState(int bit, boolean result) {
        checkedBits |= bit;
        if (result) {
            resultBits |= bit;
        } else {
            resultBits &= ~bit;
        }
    }

    /**
     * Whether the step was checked.
     */
    public synchronized boolean checkLogicalState(int bit) {
        return (checkedBits & bit) == bit;
    }

    /**
     * The step's result: true only for a step that was checked and passed.
     */
    public synchronized boolean getLogicalResult(int bit) {
        return (checkedBits & bit) == bit && (resultBits & bit) == bit;
    }

    public synchronized void setViewRotateState(boolean rotated) {
        viewRotated = rotated;
    }

    public synchronized boolean getViewRotateState() {
        return viewRotated;
    }

    /**
     * Forgets every step and the animation state, for a new diagnosis.
     */
    public synchronized void reset() {
        checkedBits = 0;
        resultBits = 0;
        viewRotated = false;
    }
}
