// Runs in the ad's page before mraid.js is served: a creative that calls mraid early finds the
// object in its loading state, and its listeners are kept for mraid.js to take over.
(function () {
    if (window.mraid) {
        return;
    }
    var pending = [];
    window.mraid = {
        _pending: pending,
        getVersion: function () { return "3.0"; },
        getState: function () { return "loading"; },
        isViewable: function () { return false; },
        addEventListener: function (event, listener) { pending.push([event, listener]); },
        removeEventListener: function (event, listener) {
            for (var i = pending.length - 1; i >= 0; i--) {
                if (pending[i][0] === event && (!listener || pending[i][1] === listener)) {
                    pending.splice(i, 1);
                }
            }
        }
    };
})();
