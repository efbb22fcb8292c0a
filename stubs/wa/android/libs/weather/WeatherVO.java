package wa.android.libs.weather;

/**
 * Stand-in for the platform's weather value: temperatures in °C and the condition code, an index
 * into R.array.weathers (0 晴, 1 多云, 2 阴, 3 小雨, 4 中雨, 5 大雨, 6 雷阵雨, 7 雪).
 */
public class WeatherVO {
	public String temp;
	public String todayLow;
	public String todayHigh;
	public int nowCode;
}
