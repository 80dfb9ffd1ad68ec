/*
 * Exercises BillingUtilities' two static helpers. Operator detection reads the subscriber ID set
 * through the telephony shadow, and httpGetURL fetches from a real loopback HTTP server started
 * inside the test.
 */
package cn.peltevan.BillingSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class BillingUtilitiesTest
{
    @Test
    public void getOperatorMapsImsiPrefixes()
    {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

        // Before any subscriber ID is set, the result is OPERATOR_UNKNOWN.
        assertEquals(BillingUtilities.OPERATOR_UNKNOWN, BillingUtilities.getOperator(app));
        // Parallel arrays pair each IMSI with its expected constant, and the prefix 46099 is
        // expected to fall through to unknown. Each IMSI is passed as the assertion message, so a
        // failure names the input.
        String[] imsis = { "460071234567890", "460011234567890", "460031234567890", "460991234567890" };
        int[] operators = { BillingUtilities.OPERATOR_CMCC, BillingUtilities.OPERATOR_CHU,
                            BillingUtilities.OPERATOR_CTCL, BillingUtilities.OPERATOR_UNKNOWN };
        for (int i = 0; i < imsis.length; ++i)
        {
            telephony.setSubscriberId(imsis[i]);
            assertEquals(imsis[i], operators[i], BillingUtilities.getOperator(app));
        }
    }

    @Test
    public void httpGetURLReturnsBodyOnlyFor200() throws Exception
    {
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /items gets 200 with "coin=2". Any other path gets 404 with a non-empty body, so
        // the null result for /other shows that the body of a non-200 response is discarded.
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/items");
            byte[] body = (found ? "coin=2" : "missing").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        try
        {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("coin=2", BillingUtilities.httpGetURL(base + "/items"));
            assertNull(BillingUtilities.httpGetURL(base + "/other"));
        }
        finally
        {
            // Stopping in finally releases the port even when an assertion fails. The 0 means no
            // wait for open exchanges.
            server.stop(0);
        }
    }
}
