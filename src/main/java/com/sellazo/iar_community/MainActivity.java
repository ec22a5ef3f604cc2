package com.sellazo.iar_community;

import io.flutter.embedding.android.e_2;

/**
 * Declares nothing of its own; all behaviour comes from the superclass.
 */
public final class MainActivity extends e_2 {

}
