// The MRAID 3.0 API that creatives call, on top of the native ValvonexMraidJsBridge, and the
// valvonex.sdk functions that the native side calls (MraidFacade.run) in every page that loads it.
// Sizes and positions are in dips, as the bridge takes and gives them.
(function () {
    var bridge = window.ValvonexMraidJsBridge;
    var listeners = {};
    var state = "loading";
    var placementType = "inline";
    var viewable = false;
    var volume = null;
    var rules = {};
    var defaultPosition = {x: 0, y: 0, width: 0, height: 0};
    var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
    var resizeProperties = null;
    var orientationProperties = {allowOrientationChange: true, forceOrientation: "none"};
    var pending = (window.mraid && window.mraid._pending) || [];

    function parse(json) {
        try { return JSON.parse(json); } catch (e) { return null; }
    }

    function fire(event) {
        var args = Array.prototype.slice.call(arguments, 1);
        (listeners[event] || []).slice().forEach(function (listener) {
            try { listener.apply(null, args); } catch (e) { }
        });
    }

    function error(message, action) {
        fire("error", message, action);
    }

    function setState(newState) {
        if (state !== newState) {
            state = newState;
            fire("stateChange", state);
        }
    }

    function sizeChanged() {
        var p = mraid.getCurrentPosition();
        fire("sizeChange", p.width, p.height);
    }

    // The close region's horizontal and vertical layout rules for a customClosePosition.
    function closeRules(position) {
        var parts = (position || "top-right").split("-");
        var vertical = {top: rules.ALIGN_PARENT_TOP, center: rules.CENTER_VERTICAL, bottom: rules.ALIGN_PARENT_BOTTOM};
        var horizontal = {left: rules.ALIGN_PARENT_LEFT, center: rules.CENTER_HORIZONTAL, right: rules.ALIGN_PARENT_RIGHT};
        if (parts.length === 1) {
            return [rules.CENTER_HORIZONTAL, rules.CENTER_VERTICAL];
        }
        return [horizontal[parts[1]], vertical[parts[0]]];
    }

    var mraid = {
        getVersion: function () { return "3.0"; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            if (!listener) {
                delete listeners[event];
            } else if (listeners[event]) {
                listeners[event] = listeners[event].filter(function (l) { return l !== listener; });
            }
        },
        getState: function () { return state; },
        getPlacementType: function () { return placementType; },
        isViewable: function () { return viewable; },
        getAudioVolume: function () { return volume; },
        open: function (url) { bridge.openUrl(url); },
        close: function () {
            if (state === "expanded") {
                bridge.collapseExpandedAd();
            } else if (state === "resized") {
                bridge.collapseResizedAd();
            } else if (state === "default") {
                bridge.dismissAd();
            }
        },
        unload: function () { bridge.failAd(); },
        expand: function (url) {
            if (placementType !== "inline" || (state !== "default" && state !== "resized")) {
                error("Cannot expand in state " + state, "expand");
                return;
            }
            bridge.expandAd(url || "", expandProperties.width, expandProperties.height,
                !!expandProperties.useCustomClose, !!orientationProperties.allowOrientationChange,
                orientationProperties.forceOrientation);
        },
        resize: function () {
            if (!resizeProperties) {
                error("Resize properties are not set", "resize");
                return;
            }
            if (placementType !== "inline" || (state !== "default" && state !== "resized")) {
                error("Cannot resize in state " + state, "resize");
                return;
            }
            // MRAID's offsets are relative to the ad's current position; the bridge takes the window position.
            var r = resizeProperties;
            var p = mraid.getCurrentPosition();
            var close = closeRules(r.customClosePosition);
            bridge.resizeAd(r.width, r.height, p.x + (r.offsetX || 0), p.y + (r.offsetY || 0), close[0], close[1]);
        },
        getExpandProperties: function () { return expandProperties; },
        setExpandProperties: function (properties) {
            for (var key in properties) { expandProperties[key] = properties[key]; }
        },
        useCustomClose: function (useCustomClose) { expandProperties.useCustomClose = !!useCustomClose; },
        getResizeProperties: function () { return resizeProperties; },
        setResizeProperties: function (properties) { resizeProperties = properties; },
        getOrientationProperties: function () { return orientationProperties; },
        setOrientationProperties: function (properties) {
            for (var key in properties) { orientationProperties[key] = properties[key]; }
            bridge.setOrientationRules(!!orientationProperties.allowOrientationChange, orientationProperties.forceOrientation);
        },
        getCurrentPosition: function () { return parse(bridge.getCurrentPosition()) || defaultPosition; },
        getDefaultPosition: function () { return defaultPosition; },
        getMaxSize: function () { return parse(bridge.getMaxSize()); },
        getScreenSize: function () { return parse(bridge.getScreenSize()); },
        getLocation: function () { return parse(bridge.getLocation()) || -1; },
        supports: function (feature) { return bridge.supports(feature); },
        storePicture: function (url) {
            if (!bridge.storePicture(url)) {
                error("Picture could not be stored", "storePicture");
            }
        },
        createCalendarEvent: function (event) {
            var extras = {};
            if (event.description) { extras.title = {type: "String", value: event.description}; }
            if (event.summary) { extras.description = {type: "String", value: event.summary}; }
            if (event.location) { extras.eventLocation = {type: "String", value: event.location}; }
            if (event.start) { extras.beginTime = {type: "Long", value: new Date(event.start).getTime()}; }
            if (event.end) { extras.endTime = {type: "Long", value: new Date(event.end).getTime()}; }
            if (!bridge.startActivity("android.intent.action.INSERT", "content://com.android.calendar/events",
                    JSON.stringify(extras))) {
                error("Calendar event could not be created", "createCalendarEvent");
            }
        },
        playVideo: function (url) {
            var video = document.createElement("video");
            video.src = url;
            video.controls = true;
            video.autoplay = true;
            video.style.cssText = "position:fixed;left:0;top:0;width:100%;height:100%;background:#000;z-index:2147483647";
            video.onended = function () { document.body.removeChild(video); };
            document.body.appendChild(video);
        }
    };

    window.mraid = mraid;
    window.valvonex = window.valvonex || {};
    window.valvonex.sdk = {
        init: function (adType, placementRules) {
            placementType = adType === "INTERSTITIAL" ? "interstitial" : "inline";
            rules = placementRules || {};
        },
        onHostReady: function (position) {
            defaultPosition = position;
            setState("default");
            fire("ready");
        },
        onExposureUpdated: function (x, y, width, height) {
            var visible = width > 0 && height > 0;
            var area = defaultPosition.width * defaultPosition.height;
            var percent = area > 0 ? Math.min(100, 100 * width * height / area) : (visible ? 100 : 0);
            fire("exposureChange", percent, visible ? {x: x, y: y, width: width, height: height} : null, null);
            if (visible !== viewable) {
                viewable = visible;
                fire("viewableChange", viewable);
            }
        },
        onVolumeChanged: function (newVolume) {
            volume = newVolume;
            fire("audioVolumeChange", volume);
        },
        onAdExpanded: function () { setState("expanded"); sizeChanged(); },
        onAdCollapsed: function () { setState("default"); sizeChanged(); },
        onAdResized: function () { setState("resized"); sizeChanged(); },
        onAdDismissed: function () { setState("hidden"); },
        onAdFailedToExpand: function (message) { error(message, "expand"); },
        onAdSizeChangedDueToDeviceRotation: function () { sizeChanged(); }
    };
    pending.forEach(function (p) { mraid.addEventListener(p[0], p[1]); });
})();
