// Stand-in for the resource ids of the Android support library's recyclerview module (only the one the drag helpers use).
package android.support.v7.recyclerview;

public final class R {

    private R() {
    }

    public static final class id {

        // Outside the app's 0x7f package, so it never equals an id aapt gives the app.
        public static final int item_touch_helper_previous_elevation = 0x7e0b0001;

        private id() {
        }
    }
}
