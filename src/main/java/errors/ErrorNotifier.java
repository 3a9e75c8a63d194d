package errors;

/**
 * Where a refused token (HTTP 401) is reported, from the Retrofit calls (ClientObserver) and the
 * v2 requests (RequestExecutor) alike. AuthManager listens and hands it to the app's logout.
 */
public class ErrorNotifier {

    public interface Listener {
        void onError(int errorCode, String errorMsg);
    }

    private static volatile Listener listener;

    public static void setListener(Listener listener) {
        ErrorNotifier.listener = listener;
    }

    public static void onUnauthorized(int errorCode, String errorMsg) {
        Listener current = listener;
        if (current != null) {
            current.onError(errorCode, errorMsg);
        }
    }
}
