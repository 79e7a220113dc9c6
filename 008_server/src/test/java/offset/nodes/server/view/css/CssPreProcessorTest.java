package offset.nodes.server.view.css;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

/**
 * The pre processor keeps the branch of an @if block that matches the user agent.
 */
public class CssPreProcessorTest {

    /**
     * The condition compares the setting uaType with "msie". The directive lines never appear in
     * the output.
     */
    static final String CSS =
            "body { margin: 0; }\n"
            + "@if uaType msie\n"
            + ".menu { float: left; }\n"
            + "@else\n"
            + ".menu { display: inline-block; }\n"
            + "@endif\n"
            + "p { color: black; }\n";

    String preProcess(String uaType) {
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("uaType", uaType);
        return CssPreProcessor.getInstance().preProcess(settings, CSS);
    }

    @Test
    public void matchingConditionKeepsIfBranch() {
        // The else branch and all directive lines are removed; the rules around them stay,
        // newlines included.
        assertEquals("body { margin: 0; }\n.menu { float: left; }\np { color: black; }\n", preProcess("msie"));
    }

    @Test
    public void otherUserAgentGetsElseBranch() {
        // Any other value, here firefox, takes the else branch.
        assertEquals("body { margin: 0; }\n.menu { display: inline-block; }\np { color: black; }\n", preProcess("firefox"));
    }
}
