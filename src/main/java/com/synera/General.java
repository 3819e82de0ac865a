package com.synera;

import android.content.Context;

/**
 * Holds the context that MainActivity sets in onCreate, for the server calls made outside it.
 */
public class General {
    public static Context context;
}
