// Stand-in for the Crosswalk web runtime's answer to a page's modal dialog; the app calls none of
// its members.
package org.xwalk.core;

/**
 * Has no confirm or cancel methods, unlike the library's interface.
 */
public interface XWalkJavascriptResult {
}
