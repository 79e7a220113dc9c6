/*
 * Applet loading for the pages of nodes.
 *
 * The applet component (n:applet) writes calls to these functions with the applet's settings as
 * a flat list of name/value pairs, e.g.
 *
 *   n_addApplet(
 *   'id', 'navigation',
 *   'code', 'offset.nodes.client.dialog.navigation.view.NavigationApplet',
 *   'codebase', 'http://localhost:8080/nodes',
 *   'width', '100%',
 *   'height', '300',
 *   'service','http://localhost:8080/nodes/dialog',
 *   'locale','en_US',
 *   'cache_option','Plugin',
 *   'cache_archive','a.jar,b.jar',
 *   'cache_version','1.0,1.0'
 *   );
 *
 * The names id, code, codebase, width and height become attributes of the applet element, the
 * archives of cache_archive also its archive attribute; every other pair becomes a param
 * element.
 */

/** Names that are attributes of the applet element rather than applet parameters. */
var n_appletAttributes = {'id': true, 'code': true, 'codebase': true, 'width': true, 'height': true};

/**
 * Escapes a value for use inside a double-quoted HTML attribute.
 */
function n_escape(value) {
    return String(value).replace(/&/g, '&amp;').replace(/"/g, '&quot;')
        .replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

/**
 * Builds the applet element from the name/value pairs in args, starting at index start.
 */
function n_appletMarkup(args, start) {
    var attributes = {};
    var parameters = '';
    for (var i = start; i + 1 < args.length; i += 2) {
        var name = args[i];
        var value = args[i + 1];
        if (n_appletAttributes[name]) {
            attributes[name] = value;
        } else {
            if (name == 'cache_archive') {
                attributes['archive'] = value;
            }
            parameters += '<param name="' + n_escape(name) + '" value="' + n_escape(value) + '"/>';
        }
    }
    if (attributes['width'] == null) {
        attributes['width'] = '0';
    }
    if (attributes['height'] == null) {
        attributes['height'] = '0';
    }
    var markup = '<applet';
    if (attributes['id'] != null) {
        markup += ' id="' + n_escape(attributes['id']) + '" name="' + n_escape(attributes['id']) + '"';
    }
    markup += ' code="' + n_escape(attributes['code']) + '"';
    markup += ' codebase="' + n_escape(attributes['codebase']) + '"';
    if (attributes['archive'] != null) {
        markup += ' archive="' + n_escape(attributes['archive']) + '"';
    }
    markup += ' width="' + n_escape(attributes['width']) + '"';
    markup += ' height="' + n_escape(attributes['height']) + '"';
    markup += ' mayscript="true">';
    markup += '<param name="mayscript" value="true"/>';
    markup += parameters;
    markup += '</applet>';
    return markup;
}

/**
 * Writes the applet into the page at the place of the calling script. The arguments are the
 * name/value pairs of the applet.
 */
function n_addApplet() {
    document.write(n_appletMarkup(arguments, 0));
}

/**
 * Replaces the content of an element by the applet. The first pair is 'elementId' with the id
 * of that element, the other arguments are the name/value pairs of the applet.
 */
function n_substituteApplet() {
    var element = document.getElementById(arguments[1]);
    if (element == null) {
        return;
    }
    element.innerHTML = n_appletMarkup(arguments, 2);
}

/**
 * Tells the navigation applet of the toolbar frame that the content frame shows another page,
 * when the page is shown in the frameset.
 */
function n_updateNavigation() {
    if (parent == window || parent.frames['toolbar'] == null) {
        return;
    }
    var navigation = parent.frames['toolbar'].document.getElementById('navigation');
    if (navigation != null && navigation.update != null) {
        navigation.update();
    }
}
