// Stand-in for the IAB OM SDK partner build (com.iab.omid.library.vrtcal; not served): records what it is told.
package com.iab.omid.library.vrtcal;

public final class ScriptInjector {
    /** Puts the script first in the page's head (or first in the page when it has none). */
    public static String injectScriptContentIntoHtml(String script, String html) {
        String tag = "<script type=\"text/javascript\">" + script + "</script>";
        int head = html.toLowerCase().indexOf("<head>");
        return head < 0 ? tag + html : html.substring(0, head + 6) + tag + html.substring(head + 6);
    }
}
