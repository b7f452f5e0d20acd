// Stand-in for an obfuscated outside library call made when the wallpaper service ends.
// It does nothing.
package c.a.a;

public class a_2 {
	public static void a() {
	}
}
