// Stand-in for the Flutter engine's application base class, which no registry serves: a plain
// Android Application.
package h.a.c;

public class a extends android.app.Application {
}
