/*
 * Registers the app's sixteen native modules with React Native and supplies no view managers.
 * JavaScript reaches each module by the name its getName returns, such as "cart",
 * "CookieManagerModule" or "AppConfig".
 */
package com.evlanix.android.native_modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeModulePackager implements ReactPackage {

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // Each call creates a fresh instance of every module, so per-module state such as
        // HomeLandingModule's feed URL or CookieModule's cookieHandler belongs to that set of
        // instances only.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new SaleModule(reactApplicationContext));
        modules.add(new OffersModule(reactApplicationContext));
        modules.add(new ToastModule(reactApplicationContext));
        modules.add(new UtilsModule(reactApplicationContext));
        modules.add(new PrimoModule(reactApplicationContext));
        modules.add(new VviralModule(reactApplicationContext));
        modules.add(new WishModule(reactApplicationContext));
        modules.add(new CartModule(reactApplicationContext));
        modules.add(new SSTModule(reactApplicationContext));
        modules.add(new UrlModule(reactApplicationContext));
        modules.add(new TrackEvent(reactApplicationContext));
        modules.add(new PaymentModule(reactApplicationContext));
        modules.add(new CookieModule(reactApplicationContext));
        modules.add(new HomeLandingModule(reactApplicationContext));
        modules.add(new SnackBarModule(reactApplicationContext));
        modules.add(new AppConfigModule(reactApplicationContext));
        return modules;
    }

}
