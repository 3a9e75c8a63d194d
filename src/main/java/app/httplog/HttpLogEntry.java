/*
 * Plain record of one HTTP exchange, filled by HttpLogInterceptor.
 */
package app.httplog;

public class HttpLogEntry {
    public String time;
    public String url;
    public String requestParams;
    public int statusCode;
    public String responseBody;
}
