// Stand-in for the AIHelp support SDK (not to be had here): plain local service, nothing fetched.
package net.aihelp.ui.listener;

/** Told when AIHelpSupport.close ends the open support session. */
public interface OnAIHelpSessionCloseCallback {
    void onAIHelpSessionClosed();
}
