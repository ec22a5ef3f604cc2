// Stand-in for the Flutter engine's activity base class, which no registry serves: a plain Android
// Activity that shows no Flutter view.
package io.flutter.embedding.android;

/**
 * Unlike Flutter's class, it creates and attaches no Flutter engine, so no Dart code runs.
 */
public class FlutterActivity extends android.app.Activity {
}
