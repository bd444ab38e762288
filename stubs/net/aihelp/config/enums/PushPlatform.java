// Stand-in for the AIHelp support SDK (not to be had here): plain local service, nothing fetched.
package net.aihelp.config.enums;

/** Push service a token belongs to; the project only reports Firebase tokens. */
public enum PushPlatform {
    FIREBASE
}
