/*
 * Holds a fixed reference to the AppcConnection given to its constructor.
 */
package com.melnero.net;

final class AppcConnectionAccess {
    final AppcConnection owner;
    AppcConnectionAccess(AppcConnection ac) {
        owner = ac;
    }
}
