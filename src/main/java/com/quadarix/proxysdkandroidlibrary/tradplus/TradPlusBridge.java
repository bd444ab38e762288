/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.quadarix.proxysdkandroidlibrary.tradplus;

public class TradPlusBridge {
}
