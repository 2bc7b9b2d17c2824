/*
 * Package-private wrapper that keeps one final IWAFContainer reference, fixed at construction.
 */
package com.melnero.af.container;

/** Holds an IWAFContainer reference.
 */
final class ContainerHolder
{
    final IWAFContainer container;
    ContainerHolder(IWAFContainer container)
    {
        this.container = container;
    }
}
