/*
 * Extends FlutterApplication as the app's Application class, adding nothing further.
 */
package com.sellazo.iar_community;

import io.flutter.app.FlutterApplication;

public class Application extends FlutterApplication {
}
