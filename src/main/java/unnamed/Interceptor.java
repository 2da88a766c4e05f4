package unnamed;

import java.io.IOException;

public interface Interceptor {
    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;

        int connectTimeoutMillis();

        int readTimeoutMillis();

        int writeTimeoutMillis();
    }

    /**
     * Returns a response for the chain's request, possibly after calling chain.proceed.
     */
    Response intercept(Chain chain) throws IOException;
}
