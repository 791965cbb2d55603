/*
 * Receives a dialog choice: true for the agree button, false for the other.
 */
package com.calvevia.xieyi;

public interface AgreementListener {
    void onChoice(boolean isAgree);
}
