/*
 * Stand-in for RxGcm's token update (rx_gcm): the new push token.
 */
package rx_gcm;

public class TokenUpdate {

    private final String token;

    public TokenUpdate(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
