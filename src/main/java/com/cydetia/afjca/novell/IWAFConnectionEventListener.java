package com.cydetia.afjca.novell;

import java.util.ArrayList;
import java.util.List;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;

/**
 * Keeps the connection event listeners the application server registers on an
 * IWAFManagedConnection and tells them of its connection and local transaction events.
 */
class IWAFConnectionEventListener
{
    public void addConnectorListener(ConnectionEventListener listener)
    {
        // A listener added twice is told twice. Each remove drops one registration.
        listeners.add(listener);
    }

    public void removeConnectorListener(ConnectionEventListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Builds one ConnectionEvent of the type, with the exception and the connection handle, and
     * hands it to every listener.
     */
    public void sendEvent(int type, Exception ex, Object handle)
    {
        // The exception is put in the event only when there is one.
        ConnectionEvent event = (ex == null) ? new ConnectionEvent(mc, type) : new ConnectionEvent(mc, type, ex);
        // With no handle, the event's handle stays unset.
        if(handle != null)
            event.setConnectionHandle(handle);
        // Walks a copy, so a listener may remove or add listeners during its callback.
        Object[] array = listeners.toArray();
        for(int i=0; i<array.length; i++)
        {
            ConnectionEventListener listener = (ConnectionEventListener) array[i];
            // A type other than these five reaches no listener.
            switch(type)
            {
                case ConnectionEvent.CONNECTION_CLOSED:
                    listener.connectionClosed(event);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_STARTED:
                    listener.localTransactionStarted(event);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED:
                    listener.localTransactionCommitted(event);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK:
                    listener.localTransactionRolledback(event);
                    break;
                case ConnectionEvent.CONNECTION_ERROR_OCCURRED:
                    listener.connectionErrorOccurred(event);
                    break;
            }
        }
    }

    IWAFConnectionEventListener(IWAFManagedConnection mc)
    {
        this.mc = mc;
        listeners = new ArrayList();
    }

    private IWAFManagedConnection mc;
    private List listeners;
}
