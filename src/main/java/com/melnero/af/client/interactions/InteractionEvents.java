/*
 * Builds the InteractionEvent objects the interactions pass to InteractionDone. Status-only events
 * serialise a fresh Interaction that carries just a status code. Continue and finish wrap the
 * caller's response text unchanged. All of them return a private subclass whose getActionResult
 * yields that text.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adaptersx.InteractionEvent;

public class InteractionEvents {
    public static InteractionEvent buildGeneric(String status, Object source) {
        Interaction interaction = new Interaction();
        interaction.setStatusCode(status);
        return new LocalInteractionEvent(source, interaction.toString());
    }

    public static InteractionEvent buildUpdate(Object source) {
        Interaction interaction = new Interaction();
        interaction.setStatusCode("UPDATE");

        return new LocalInteractionEvent(source, interaction.toString());
    }

    public static InteractionEvent buildContinue(Object source, String response) {
        return new LocalInteractionEvent(source, response);
    }

    public static InteractionEvent buildFinish(Object source, String response) {
        return new LocalInteractionEvent(source, response);
    }

    public static InteractionEvent buildDelete(Object source) {
        Interaction interaction = new Interaction();
        interaction.setStatusCode("DELETE");

        return new LocalInteractionEvent(source, interaction.toString());
    }

    /**
     * Private constructor; the class only offers static factories.
     */
    private InteractionEvents() {
    }

    private static final class LocalInteractionEvent extends InteractionEvent {
        private Object source;
        private String response;

        /**
         * Returns the stored text: either a serialised status-only Interaction or the response
         * given to buildContinue or buildFinish.
         */
        public final String getActionResult() {
            return response;
        }

        LocalInteractionEvent(Object source, String response) {
            super(source);
            this.source = source;
            this.response = response;
        }
    }

}
