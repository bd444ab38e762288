// Stand-in for the AppLovin MAX SDK (not served here): plain local ad service, nothing fetched.
package com.applovin.sdk;

/** The CMP error type; the stand-in CMP service always completes without one. */
public class AppLovinCmpError {

    private AppLovinCmpError() {
    }
}
