package org.talnenix.lib.extension;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int main = 0x7f0d003d;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f120053;

        private string() {
        }
    }
}
