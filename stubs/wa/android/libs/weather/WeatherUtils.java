package wa.android.libs.weather;

import android.os.Handler;
import android.os.Message;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's weather service: picks an entry of its own data file, stubs/weather.txt
 * (read from the working directory, the project's root), by the rounded coordinates, on a
 * background thread, and posts one message 100 with a WeatherVO, or with null when it fails.
 */
public class WeatherUtils {
	public static final int WEATHER = 100;
	static final String DATA_FILE = "stubs/weather.txt";

	public static void getWeather(final double latitude, final double longitude, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				WeatherVO vo = null;
				try {
					List<String[]> entries = new ArrayList<String[]>();
					for (String line : Files.readAllLines(Paths.get(DATA_FILE))) {
						if (line.trim().length() > 0 && !line.startsWith("#")) {
							entries.add(line.trim().split("\\s+"));
						}
					}
					String[] e = entries.get((int) (Math.abs(Math.round(latitude) + Math.round(longitude)) % entries.size()));
					vo = new WeatherVO();
					vo.temp = e[0];
					vo.todayLow = e[1];
					vo.todayHigh = e[2];
					vo.nowCode = Integer.parseInt(e[3]);
				} catch (Exception ex) {
					vo = null;
				}
				handler.sendMessage(Message.obtain(handler, WEATHER, vo));
			}
		}).start();
	}
}
