/*
 * The game's main activity ties native requests to the integration bridges. onCreate publishes
 * this activity as the static instance, buffers any launch deep link, registers itself as a bundle
 * handler and attaches each bridge in field order. The other lifecycle callbacks forward to the
 * bridges that need them. postMessage turns a request name and positional arguments into a Bundle
 * and offers it through the inherited handler chain. In that chain this activity takes only the
 * request to show a web page in a dialog, and it tells native code when the dialog closes.
 */
package com.privera.android.horque;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.privera.android.horque.integrations.CrashlyticsHandler;
import com.privera.android.horque.integrations.DefaultKochavaBridge;
import com.privera.android.horque.integrations.DefaultSupersonicBridge;
import com.privera.android.horque.integrations.DefaultSwrveBridge;
import com.privera.android.horque.integrations.FacebookHandler;
import com.privera.android.horque.integrations.HeliosEventBridgeImpl;
import com.privera.android.horque.integrations.HelpshiftBridgeImpl;
import com.privera.android.horque.integrations.NoopPlugin;
import com.privera.android.horque.integrations.SkuHandler;

/**
 * The game's activity: it runs the integration bridges and hands them the requests of native code.
 */
public class HorqueActivity extends HorqueSKUActivity implements BundleHandler {

    /**
     * The activity that postMessage dispatches through. It is null before the first onCreate and
     * after that activity's onDestroy, and postMessage then returns false.
     */
    private static HorqueActivity instance = null;

    /**
     * True until the first onResume, and after that true again only from onPause to the next
     * onResume.
     */
    private boolean inBackground = true;

    private final CrashlyticsHandler crashlyticsHandler = new CrashlyticsHandler();
    private final FacebookHandler facebookHandler = new FacebookHandler();
    private final SkuHandler skuHandler = new SkuHandler();
    private final HeliosEventBridgeImpl heliosEventBridge = new HeliosEventBridgeImpl();
    private final HelpshiftBridgeImpl helpshiftBridge = new HelpshiftBridgeImpl();
    private final DefaultKochavaBridge kochavaBridge = new DefaultKochavaBridge();
    private final DefaultSupersonicBridge supersonicBridge = new DefaultSupersonicBridge();
    private final DefaultSwrveBridge swrveBridge = new DefaultSwrveBridge();
    private final NoopPlugin noopPlugin = new NoopPlugin();

    public static HorqueActivity getInstance() {
        return instance;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * Builds a request bundle ("what", then "arg0", "arg1", ... each put by its type) and offers it
     * to the handlers; false when none took it.
     */
    public static boolean postMessage(String what, Object... args) {
        Bundle bundle = new Bundle();
        bundle.putString("what", what);
        for (int i = 0; i < args.length; i++) {
            // Keys follow argument positions: postMessage("X", 5, null, "a") gives arg0 as int 5,
            // no arg1 at all, and arg2 as the string "a". Types other than the five listed, such
            // as Short, go in as their toString().
            String key = "arg" + i;
            Object arg = args[i];
            if (arg instanceof Integer) bundle.putInt(key, (Integer) arg);
            else if (arg instanceof Long) bundle.putLong(key, (Long) arg);
            else if (arg instanceof Float) bundle.putFloat(key, (Float) arg);
            else if (arg instanceof Double) bundle.putDouble(key, (Double) arg);
            else if (arg instanceof Boolean) bundle.putBoolean(key, (Boolean) arg);
            else if (arg != null) bundle.putString(key, arg.toString());
        }
        // Reading the field once means a concurrent onDestroy that clears it cannot slip in
        // between the null check and the dispatch.
        HorqueActivity activity = instance;
        return activity != null && activity.dispatchBundle(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the bridges attach, so a postMessage made during attachment already
        // dispatches through this activity; its own handler joins the chain only after the deep
        // link is read.
        instance = this;
        readDeepLink(getIntent());
        addBundleHandler(this);

        crashlyticsHandler.initialize(this);
        facebookHandler.initialize(this, savedInstanceState);
        skuHandler.attach(this);
        heliosEventBridge.attach(this, savedInstanceState, getApplicationContext());
        helpshiftBridge.attach(this, savedInstanceState);
        kochavaBridge.onCreate(this, savedInstanceState);
        supersonicBridge.onCreate(this, savedInstanceState);
        swrveBridge.onCreate(this, savedInstanceState);
        noopPlugin.attach(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        facebookHandler.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        facebookHandler.onResume();
        heliosEventBridge.resume();
        supersonicBridge.onResume();
        swrveBridge.onResume();
    }

    @Override
    protected void onPause() {
        // The flag goes up before the bridges pause and before the superclass runs, the reverse of
        // onResume's order.
        inBackground = true;
        facebookHandler.onPause();
        heliosEventBridge.pause();
        supersonicBridge.onPause();
        swrveBridge.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        facebookHandler.onStop();
        swrveBridge.onStop();
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the launch intent.
        setIntent(intent);
        readDeepLink(intent);
        swrveBridge.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both handlers in this order, whatever its request code.
        facebookHandler.onActivityResult(requestCode, resultCode, data);
        skuHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        facebookHandler.detach();
        skuHandler.detach();
        heliosEventBridge.detach();
        helpshiftBridge.detach();
        kochavaBridge.onDestroy();
        supersonicBridge.onDestroy();
        swrveBridge.onDestroy();
        // The check keeps an older activity's destruction from clearing a newer activity that has
        // already replaced the static instance.
        removeBundleHandler(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean handleBundle(Bundle bundle) {
        // Any other request returns false so the dispatcher offers it to the next handler; for
        // this one, arg1 is the page URL and arg2 the name sent back on close.
        if (!"LAUNCH_WEB_IN_APP".equals(bundle.getString("what"))) {
            return false;
        }
        final String closedName = bundle.getString("arg2");
        WebView webView = new WebView(this);
        webView.loadUrl(bundle.getString("arg1"));
        Dialog dialog = new Dialog(this);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Sent on any dismissal of the dialog, with the arg2 name and true.
                NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", closedName, true);
            }
        });
        dialog.show();
        return true;
    }

    /** Puts the intent's DeepLink, where there is one, in the buffer that native code reads. */
    private void readDeepLink(Intent intent) {
        // A null intent, or one without the extra, leaves the buffer's earlier link in place.
        String deepLink = intent == null ? null : intent.getStringExtra("DeepLink");
        if (deepLink != null) {
            // Emptying the buffer first makes the new link replace the old one rather than being
            // appended to it.
            NativeBindings.deepLinkBuffer.setLength(0);
            NativeBindings.deepLinkBuffer.append(deepLink);
        }
    }
}
