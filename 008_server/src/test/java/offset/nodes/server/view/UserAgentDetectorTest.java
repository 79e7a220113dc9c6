/*
 * Checks that UserAgentDetector.getInstance works out the user agent, its type and the operating
 * system from the User-Agent header alone. It uses a proxy request that answers nothing else. One
 * test shows a specific version ("msie6") reported next to its generic type ("msie"); the other
 * shows that a missing header gives "unknown".
 */
package offset.nodes.server.view;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * User agent and operating system are recognized from the User-Agent header through
 * UserAgent.properties.
 */
public class UserAgentDetectorTest {

    /**
     * A request that answers only the User-Agent header.
     */
    static HttpServletRequest request(final String userAgent) {
        // A dynamic proxy stands in for the whole request interface without a servlet container.
        return (HttpServletRequest) Proxy.newProxyInstance(UserAgentDetectorTest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only getHeader with the detector's own header name gets the value; every
                        // other call returns null, so the results can come from this header alone.
                        if (method.getName().equals("getHeader") && UserAgentDetector.REQUEST_HEADER.equals(args[0])) {
                            return userAgent;
                        }
                        return null;
                    }
                });
    }

    @Test
    public void specificVersionWinsOverGenericUserAgent() {
        UserAgentDetector detector = UserAgentDetector.getInstance(
                request("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)"));
        assertEquals("msie6", detector.getUserAgent());
        assertEquals("msie", detector.getUserAgentType());
        assertEquals("windows", detector.getOperatingSystem());
    }

    @Test
    public void missingHeaderGivesUnknown() {
        // Passing null makes getHeader return null, as for a request that carries no User-Agent
        // header.
        UserAgentDetector detector = UserAgentDetector.getInstance(request(null));
        assertEquals("unknown", detector.getUserAgentType());
        assertEquals("unknown", detector.getOperatingSystemType());
    }
}
