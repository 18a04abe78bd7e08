// Stand-in for the kankan wheel city picker: a province and city chooser built from AlertDialog
// lists, reading its data from cities.txt beside this package on the class path (one province a
// line, "省份:城市1,城市2,...").
// Opened with an empty province it picks a province only (onProvicePicker). Opened with a known
// province it lists that province's cities; opened with an unknown one it picks a province and
// then one of its cities. A picked city reports onProvicePicker and then onCityPicker.
package kankan.wheel.widget.cityselect.view;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class CityPickerDialog {

	public interface OnCityPikerListener {
		void onProvicePicker(String province);

		void onCityPicker(String city);
	}

	private static Map<String, String[]> sCities;

	private final Context mContext;
	private final OnCityPikerListener mListener;
	private final String mProvince;

	public CityPickerDialog(Context context, OnCityPikerListener listener, String province) {
		mContext = context;
		mListener = listener;
		mProvince = province;
	}

	public void show() {
		Map<String, String[]> cities = getCities();
		if (!TextUtils.isEmpty(mProvince) && cities.containsKey(mProvince)) {
			showCities(mProvince);
			return;
		}
		final boolean thenCity = !TextUtils.isEmpty(mProvince);
		final String[] provinces = cities.keySet().toArray(new String[0]);
		new AlertDialog.Builder(mContext).setTitle("选择省份")
				.setItems(provinces, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (thenCity) {
							showCities(provinces[which]);
						} else {
							mListener.onProvicePicker(provinces[which]);
						}
					}
				}).show();
	}

	private void showCities(final String province) {
		final String[] cities = getCities().get(province);
		new AlertDialog.Builder(mContext).setTitle(province)
				.setItems(cities, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onProvicePicker(province);
						mListener.onCityPicker(cities[which]);
					}
				}).show();
	}

	private static synchronized Map<String, String[]> getCities() {
		if (sCities == null) {
			Map<String, String[]> map = new LinkedHashMap<String, String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(CityPickerDialog.class
						.getResourceAsStream("/kankan/wheel/widget/cityselect/cities.txt"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						map.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim().split(","));
					}
				}
				reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			sCities = map;
		}
		return sCities;
	}
}
