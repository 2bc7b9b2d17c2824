/*
 * Wraps an S6BusObjectInterface and forwards name and business component lookups to it unchanged;
 * the protected constructor sets the wrapped object once.
 */
package com.cydetia.adapter.siebel6;

public class S6BusObject {
	private S6BusObjectInterface obj;

	public String name() throws S6Exception {
		return(obj.name());
	}

	public S6BusComponentInterface getBusComponent(String busComponentName) throws S6Exception {
		return(obj.getBusComponent(busComponentName));
	}


    private final void initFields() {
            obj = null;
    }

    protected S6BusObject(S6BusObjectInterface busObject) {
            initFields();
            obj = busObject;
    }
}
