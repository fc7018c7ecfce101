/*
 * Nests the Listener that ActivationRequest calls with the reply or an error.
 */
package app.common.core.callbacks;

/**
 * Reply callbacks of ActivationRequest.
 */
public class ActivationCallbacks {

    public interface Listener {
        void onSuccess(String response);

        void onError(String message);
    }
}
