/*
 * Reads the icon-type key from the default shared preferences and maps it to a display name
 * through two parallel string arrays. initIconType writes the first array entry when the stored
 * value has no matching name.
 */
package jp.ne.calretec.psy.androidapp.BatteryWheel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtility {

	public static String getIconType(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The default "n" is returned when the key has never been stored.
		return sp.getString(context.getString(R.string.prefkey_icon_type), "n");
	}
	public static String getIconTypeName(Context context) {
		String prefIconType = getIconType(context);
		String[] arrayIconType = context.getResources().getStringArray(R.array.A_icon_type);
		String[] arrayIconTypeName = context.getResources().getStringArray(R.array.A_icon_type_name);
		
		// Entries are matched by index, so the two arrays must stay in the same order and length.
		for(int i = 0; i < arrayIconType.length; i++) {
			if(prefIconType.contentEquals(arrayIconType[i]))
			{
				return arrayIconTypeName[i];
			}
		}
		// null means the stored value matches no entry, and initIconType relies on this.
		return null;
	}
	public static void initIconType(Context context) {
		if(PrefUtility.getIconTypeName(context) == null) {
			String[] arrayIconType = context.getResources().getStringArray(R.array.A_icon_type);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// commit writes synchronously, so reads made right after this in Main.onCreate see the
			// new value.
			sp.edit().putString(context.getString(R.string.prefkey_icon_type), arrayIconType[0]).commit();
		}
	}
}
