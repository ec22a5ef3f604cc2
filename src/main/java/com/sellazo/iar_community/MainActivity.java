/*
 * Hosts the Flutter UI through FlutterActivity, adding no behaviour of its own.
 */
package com.sellazo.iar_community;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {

}
