package com.melnero.af.container.ae;

import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.adaptersx.InteractionEvent;
import com.melnero.af.container.AEManager;

/**
 * Records the last interaction event and, once its result is read, registers itself back with the
 * manager.
 */
public class InteractionListenerImpl implements IInteractionListener {
	private final static String FINISH = "<interaction><status code=\"FINISH\"/></interaction>";
	private InteractionEvent event;
	private AEManager ae;
	public void InteractionDone(InteractionEvent event) {
		this.event = event;
	}
	
	/**
	 * With no event yet, the fixed FINISH document is returned instead. Each call clears the event
	 * and re-registers this listener with the manager.
	 */
	public String getActionResult() {
		String result = (event != null) ? event.getActionResult() : FINISH;
		event = null;
		ae.putInteractionListener(this);
		return result;
	}
	
	public InteractionListenerImpl(AEManager ae) {
		this.ae = ae;
	}
	
	
}
