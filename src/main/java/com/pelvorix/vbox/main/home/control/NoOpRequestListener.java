/*
 * Implements RequestControlManager.RequestCallback with empty bodies, so both invite-code and
 * invitation-count notifications are ignored.
 */
package com.pelvorix.vbox.main.home.control;

public class NoOpRequestListener implements RequestControlManager.RequestCallback{

    @Override
    public void onInviteCodeReceived() {

    }

    @Override
    public void onInvitationsChanged() {

    }
}
