package offset.nodes.server.view.css;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

/**
 * The pre processor keeps the branch of an @if block that matches the user agent.
 */
public class CssPreProcessorTest {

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
        assertEquals("body { margin: 0; }\n.menu { float: left; }\np { color: black; }\n", preProcess("msie"));
    }

    @Test
    public void otherUserAgentGetsElseBranch() {
        assertEquals("body { margin: 0; }\n.menu { display: inline-block; }\np { color: black; }\n", preProcess("firefox"));
    }

    /**
     * A CSS at-rule is no command and stays with its block; a block at the end of the stylesheet
     * goes to its command too.
     */
    @Test
    public void atRulesStayAndTheLastCommandIsApplied() {
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("uaType", "firefox");
        assertEquals("@media print {\n  p { color: gray; }\n}\nbody { margin: 0; }\n",
                CssPreProcessor.getInstance().preProcess(settings, "@media print {\n  p { color: gray; }\n}\n"
                        + "body { margin: 0; }\n@if uaType msie\n.menu { float: left; }\n"));
    }
}
