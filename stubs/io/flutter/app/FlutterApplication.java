// Stand-in for the Flutter engine's application base class, which no registry serves: a plain
// Android Application.
package io.flutter.app;

/**
 * Its body is empty, so nothing is initialised at start, unlike Flutter's class, whose onCreate
 * starts the Flutter loader.
 */
public class FlutterApplication extends android.app.Application {
}
