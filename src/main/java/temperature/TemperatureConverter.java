package temperature;

/**
 * Degree conversions between the Celsius the device reports and the Fahrenheit a user may pick.
 */
public class TemperatureConverter {

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double celsiusToFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }
}
