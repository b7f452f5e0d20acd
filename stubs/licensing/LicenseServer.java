// Stand-in for the licence server that the wallpaper asks whether this install is licensed.
// It always refuses.
package licensing;

import android.content.Context;

public class LicenseServer {
	public static boolean isLicensed(Context context) {
		return false;
	}
}
