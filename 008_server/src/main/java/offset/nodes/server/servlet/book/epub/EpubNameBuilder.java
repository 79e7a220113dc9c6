/*
 * Turns repository URLs into flat file names inside the EPUB. Resources become resource/<name>
 * with special characters replaced, and pages become <reference>.html.
 */
package offset.nodes.server.servlet.book.epub;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import offset.nodes.client.model.HttpUtils;
import offset.nodes.server.servlet.book.NameBuilder;

public class EpubNameBuilder implements NameBuilder {
	
	@Override
	public String buildImageName(String repositoryName) {
		return buildResourceName(repositoryName);
	}
	
	@Override
	public String buildCssImageName(String repositoryName) {
		// Same name without the leading resource/ part.
		return buildResourceName(repositoryName).substring(EpubBook.RESOURCE_PATH.length());
	}

	/**
	 * Collects only the values of name=value pairs after the first "?", in order. A pair without
	 * "=" or with a second "=" is skipped, so "a=1&b&c=x=y" yields just "1".
	 */
	protected List<String> getParameterValues(String url) {
        ArrayList<String> result = new ArrayList<String>();
        int startQuery = url.indexOf("?");
        if(startQuery < 0)
        	return result;
        String query = url.substring(startQuery + 1);
        String[] parameterPairs = query.split("&");
        for(String parameterPair : parameterPairs) {
	        String[] parameterParts = parameterPair.split("=");
	        if(parameterParts.length != 2) {
	            continue;
	        }
	        result.add(parameterParts[1]);
        }
        return result;
	}
	
	/**
	 * Keeps only the text after the last "/" and masks it, so "/css/main file.css" becomes
	 * "resource/main_file.css".
	 */
	protected String maskResourceName(String name) {
		if(name.indexOf("/") >= 0) {
			name = name.substring(name.lastIndexOf("/") + 1);
		}
		return EpubBook.RESOURCE_PATH +  maskSpecialCharacters(name);
	}

	/**
	 * With a query, the path is dropped and the parameter values are joined with "-", so
	 * "/img?id=42&v=3" gives "resource/42-3".
	 */
	protected String buildResourceName(String name) {
		int queryStart = name.indexOf("?");
		if(queryStart < 0) {
			return maskResourceName(name);
		}
		
		StringBuffer buf = new StringBuffer();
		Iterator<String> i = getParameterValues(name).iterator();
		while(i.hasNext()) {
			buf.append(i.next());
			if(i.hasNext()) {
				buf.append("-");
			}
		}
		return maskResourceName(buf.toString());
	}
	
	protected String maskSpecialCharacters(String name) {
		name = name.replaceAll("/", "-");
		name = name.replaceAll(" ", "_");
		name = name.replaceAll("%", "");
		name = name.replaceAll(":", "-");
		name = name.replaceAll("\\?", "-");
		name = name.replaceAll("=", "-");
		name = name.replaceAll("&", "-");
		return name;
	}

	@Override
	public String buildStyleSheetName(String repositoryName) {
		return maskResourceName(repositoryName);
	}
	
	protected String getReference(String reference) {
		try {
			URL url = new URL(reference);
			if(url.getQuery() == null) {
				reference = maskSpecialCharacters(url.getPath());
				return reference;
			}
			else {
				
				HashMap<String, String>parameters = HttpUtils.getParameters(reference);
				if(parameters.get("ref") != null) {
					return parameters.get("ref");
				}
				else if(parameters.get("reference") == null) {
					return reference;
				}
				else {
					return parameters.get("reference");
				}
			}		
		} catch (MalformedURLException e) {
			if(reference.startsWith("/")) {
				reference = reference.substring(1);	
			}
			reference = maskSpecialCharacters(reference);
			return reference ;
		}
	}

	@Override
	public String buildPageName(String repositoryReference) {
		// ".html" is appended unless already present, so "/a/b c" becomes "a-b_c.html".
		String name = getReference(repositoryReference);
		if(!name.endsWith(".html")) {
			name = name + ".html";
		}
		return name;
	}
}
