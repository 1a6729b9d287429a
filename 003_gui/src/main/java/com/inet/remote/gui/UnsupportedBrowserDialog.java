package com.inet.remote.gui;

import com.inet.remote.gui.dialogs.MessageDialog;
import com.inet.remote.gui.i18n.Msg;

/**
 * Warns that the browser of the client is not supported. The dialog shows itself in the default
 * window of the active application.
 */
public class UnsupportedBrowserDialog extends MessageDialog {

    /**
     * Creates and shows the dialog.
     * @param msg the messages in the client's language
     */
    public UnsupportedBrowserDialog( Msg msg ) {
        // Both texts are looked up by key in the client's language. TYPE_WARNING shows the dialog
        // as a warning.
        super( msg.getMsg( "outdatedbrowser.title" ), msg.getMsg( "outdatedbrowser.message" ), TYPE_WARNING );
    }
}
