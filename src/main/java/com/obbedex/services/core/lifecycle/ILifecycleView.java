/*
 * Marks a view that receives the simple lifecycle and Back callbacks.
 */
package com.obbedex.services.core.lifecycle;

public interface ILifecycleView  extends LifecycleFunction.SimpleCallback{
}
