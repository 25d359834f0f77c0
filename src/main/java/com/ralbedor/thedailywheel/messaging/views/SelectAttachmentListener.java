/*
 * Callbacks for picking an attachment and for a sent message.
 */
package com.ralbedor.thedailywheel.messaging.views;

public interface SelectAttachmentListener {
    void onSelectAttachmentClick();
    void onMessageSent();
}
