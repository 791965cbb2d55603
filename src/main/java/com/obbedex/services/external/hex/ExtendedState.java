/*
 * Adds a single public int value field to BaseOrder.
 */
package com.obbedex.services.external.hex;

public class ExtendedState extends BaseOrder {
    public int value;
}
