// Stand-in for the Android support library's FragmentActivity: a framework Activity whose support fragment manager is the framework one.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class FragmentActivity extends Activity {

    private final SparseArray<Fragment> resultFragments = new SparseArray<>();

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    /**
     * The fragment is kept under its raw request code, unlike the support library, which packs the
     * fragment's index into the high 16 bits and rejects larger codes.
     */
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        if (requestCode != -1) {
            resultFragments.put(requestCode, fragment);
        }
        startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = resultFragments.get(requestCode);
        resultFragments.remove(requestCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
