/*
 * Checks that each kind of HTTP outcome reaches the matching TestSupport.Callback method. A
 * successful countries answer goes to success, a 401 for an unknown token goes to unauthenticated,
 * and a 4xx login rejection with its error body goes to clientError. A 500 from a local HttpServer
 * goes to serverError, and a refused connection goes to networkError. Each test stores what its
 * callback saw in an AtomicReference, which is null until the callback runs, and polls it with
 * TestSupport.waitFor before asserting. The last test repoints the yoursale.api.url system
 * property for its two calls and puts it back in finally.
 */
package com.garvavia.yoursale;

import com.garvavia.yoursale.models.CountryModel;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.ApiClient;
import com.garvavia.yoursale.network.NetworkInterfaces;
import com.garvavia.yoursale.network.Repository;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Which answer reaches which MyCallback method, through the app's Repository and ApiClient. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts its requests from the host state TestSupport
        // prepares.
        TestSupport.setupHost();
    }

    @Test
    public void successCarriesTheCountryList() {
        // An AtomicReference makes the value set inside the callback visible to the polling test;
        // the wait below ends only once it is non-null.
        AtomicReference<List<CountryModel>> countries = new AtomicReference<>();
        Repository.getCountries().enqueue(new TestSupport.Callback<ServerResponse<List<CountryModel>>>() {
            @Override
            public void success(Response<ServerResponse<List<CountryModel>>> response) {
                countries.set(response.body().getData());
            }
        });
        TestSupport.waitFor(() -> countries.get() != null);
        // The first country's id is compared with the backend's own id at index 0, so the list
        // must arrive in the backend's order.
        assertEquals(TestSupport.backend().countryIdAt(0), countries.get().get(0).getCountryId());
        assertEquals("Kuwait", countries.get().get(0).getName());
        assertTrue(countries.get().size() > 1);
    }

    @Test
    public void wrongTokenIsUnauthenticatedAndWrongPasswordAClientError() {
        // A token the backend does not know must produce a 401, and that 401 must go to
        // unauthenticated rather than to clientError.
        App.getPrefManger().setUserApiToken("not-a-token");
        AtomicReference<Integer> code = new AtomicReference<>();
        Repository.getProfile().enqueue(new TestSupport.Callback<ServerResponse<List<UserModel>>>() {
            @Override
            public void unauthenticated(Response<?> response) {
                code.set(response.code());
            }
        });
        TestSupport.waitFor(() -> code.get() != null);
        assertEquals(401, (int) code.get());

        AtomicReference<String> error = new AtomicReference<>();
        Repository.login("55550001", "wrong-password", 1).enqueue(new TestSupport.Callback<ServerResponse<List<UserModel>>>() {
            @Override
            public void clientError(Response<?> response) {
                try {
                    // The status code and the raw error body are joined into one string, for
                    // example "422 {...}". If reading the body throws, the exception text is
                    // stored instead so the wait still ends and the assertion message shows why.
                    error.set(response.code() + " " + response.errorBody().string());
                } catch (IOException e) {
                    error.set(e.toString());
                }
            }
        });
        TestSupport.waitFor(() -> error.get() != null);
        // Accepts any 4xx code followed by a JSON body whose errors array starts with an object
        // that begins with a key field. The error string itself is the failure message.
        assertTrue(error.get(), error.get().matches("4\\d\\d \\{\"errors\":\\[\\{\"key\".*"));
    }

    @Test
    public void serverFailureAndNoConnectionReachTheirCallbacks() throws Exception {
        // Port 0 lets the OS choose a free port, and a backlog of 0 asks for the system default.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A response length of -1 sends the 500 status with no body at all.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        int closedPort;
        // The port is bound and released at once, so nothing listens on it afterwards and a
        // connection to it is refused, which gives the IOException that networkError expects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Saved so the finally block can restore the base URL that the other tests rely on.
        String url = System.getProperty("yoursale.api.url");
        AtomicReference<String> outcome = new AtomicReference<>();
        try {
            System.setProperty("yoursale.api.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/api/");
            countries().enqueue(new TestSupport.Callback<ServerResponse<List<CountryModel>>>() {
                @Override
                public void serverError(Response<?> response) {
                    outcome.set("server " + response.code());
                }
            });
            TestSupport.waitFor(() -> outcome.get() != null);
            assertEquals("server 500", outcome.get());

            // Cleared so the second wait waits for the networkError result instead of returning at
            // once on the first one.
            outcome.set(null);
            System.setProperty("yoursale.api.url", "http://127.0.0.1:" + closedPort + "/api/");
            countries().enqueue(new TestSupport.Callback<ServerResponse<List<CountryModel>>>() {
                @Override
                public void networkError(IOException e) {
                    outcome.set("network");
                }
            });
            TestSupport.waitFor(() -> outcome.get() != null);
            assertEquals("network", outcome.get());
        } finally {
            System.setProperty("yoursale.api.url", url);
            failing.stop(0);
        }
    }

    /**
     * Builds the countries call straight from ApiClient's client rather than through Repository,
     * and it does so each time, after the URL property has been set.
     */
    private static com.garvavia.yoursale.network.ServerHandler.MyCall<ServerResponse<List<CountryModel>>> countries() {
        return ApiClient.getClient().create(NetworkInterfaces.class).getCountries();
    }
}
