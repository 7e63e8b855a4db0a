package com.ironsource.adapters.yso;

public final class R {

    public static final class string {
        public static int app_name = 2131951659;

        private string() {
        }
    }

    private R() {
    }
}
