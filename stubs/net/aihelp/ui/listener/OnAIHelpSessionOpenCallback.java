// Stand-in for the AIHelp support SDK (not to be had here): plain local service, nothing fetched.
package net.aihelp.ui.listener;

/** Told when AIHelpSupport.show opens a support session. */
public interface OnAIHelpSessionOpenCallback {
    void onAIHelpSessionOpened();
}
