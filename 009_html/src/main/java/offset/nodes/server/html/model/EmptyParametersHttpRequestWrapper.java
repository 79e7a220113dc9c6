/*
 * Wraps a request so that only a given set of parameter names can be read. Lookups for any other
 * name return null, and the parameter map and the name list are limited to the allowed names.
 */
package offset.nodes.server.html.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class EmptyParametersHttpRequestWrapper
        extends HttpServletRequestWrapper
        implements HttpServletRequest {

    HashSet<String> allowedParameters = new HashSet<String>();

    public EmptyParametersHttpRequestWrapper(HttpServletRequest request) {
        this(request, null);
    }

    public EmptyParametersHttpRequestWrapper(final HttpServletRequest request, final String[] allowedParameters) {
        super(request);
        // A null array leaves the set empty, so no parameter is visible; duplicate names collapse
        // into one entry.
        if (allowedParameters == null) {
            this.allowedParameters = new HashSet<String>();
        } else {
            this.allowedParameters =  new HashSet<String>(Arrays.asList(allowedParameters));
        }
    }

    @Override
	public String getParameter(final String name) {
        if (allowedParameters.contains(name)) {
            return super.getParameter(name);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public Map getParameterMap() {
        HashMap result = new HashMap();
        // Only allowed names that the wrapped request has a value for are added, each with its
        // full value array.
        for (String allowedParameter : allowedParameters) {
            if (super.getParameter(allowedParameter) != null) {
                result.put(allowedParameter, super.getParameterValues(allowedParameter));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public Enumeration getParameterNames() {
        // Lists every allowed name, even ones the wrapped request lacks, so it can name more
        // parameters than getParameterMap holds.
        return Collections.enumeration(allowedParameters);
    }

    @Override
	public String[] getParameterValues(final String name) {
        if (allowedParameters.contains(name)) {
            return super.getParameterValues(name);
        }
        return null;
    }
}
