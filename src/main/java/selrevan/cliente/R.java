package selrevan.cliente;

public final class R {

    private R() {
    }

    public static final class array {

        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030002;

        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030003;

        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030004;

        private array() {
        }
    }

    public static final class drawable {

        public static int background = 0x7f0800df;

        public static int cards = 0x7f0800e9;

        public static int logo = 0x7f080120;

        public static int splashscreen = 0x7f08013b;

        private drawable() {
        }
    }

    public static final class id {

        public static int splash = 0x7f0a0150;

        private id() {
        }
    }

    public static final class layout {

        public static int main = 0x7f0d003d;

        private layout() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 0x7f0f0000;

        private mipmap() {
        }
    }

    public static final class string {

        public static int app_name = 0x7f120053;

        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120067;

        public static int default_web_client_id = 0x7f120092;

        public static int facebook_app_id = 0x7f120094;

        public static int facebook_client_token = 0x7f120095;

        public static int firebase_database_url = 0x7f12009a;

        public static int gcm_defaultSenderId = 0x7f12009b;

        public static int google_api_key = 0x7f12009c;

        public static int google_app_id = 0x7f12009d;

        public static int google_crash_reporting_api_key = 0x7f12009e;

        public static int google_storage_bucket = 0x7f12009f;

        public static int googleapi = 0x7f1200a0;

        public static int project_id = 0x7f1200b3;

        private string() {
        }
    }

    public static final class style {

        public static int AppTheme = 0x7f130026;

        public static int SplashTheme = 0x7f130101;

        private style() {
        }
    }

    public static final class xml {

        public static int provider_paths = 0x7f150004;

        private xml() {
        }
    }
}
