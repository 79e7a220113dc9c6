/*
 * Keeps content type mappers in registration order, with one DefaultMapper always last so it only
 * applies after the module-supplied ones.
 */
package offset.nodes.server.config;

import java.util.ArrayList;
import java.util.Collection;

import offset.nodes.server.controller.contentType.ContentTypeMapper;
import offset.nodes.server.controller.contentType.DefaultMapper;

public class ContentTypeMapperConfig {

	Collection<ContentTypeMapper> contentTypeMappers = new ArrayList<>();
	DefaultMapper defaultMapper = new DefaultMapper();
	
	public void addContentTypeMappers(Collection<ContentTypeMapper> mappers) {
		// Taking the default out before appending and adding it back after keeps it at the end;
		// adding [A], then [B], gives [A, B, default].
		contentTypeMappers.remove(defaultMapper);
		contentTypeMappers.addAll(mappers);
		contentTypeMappers.add(defaultMapper);
	}
	
	public Collection<ContentTypeMapper> getContentTypeMappers() {
		return contentTypeMappers;
	}

}
