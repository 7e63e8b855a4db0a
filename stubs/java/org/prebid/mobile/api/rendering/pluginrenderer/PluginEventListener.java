// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the listener of a plug-in
// renderer's events.
package org.prebid.mobile.api.rendering.pluginrenderer;

public interface PluginEventListener {
}
