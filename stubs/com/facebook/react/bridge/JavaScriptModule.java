// Stand-in for React Native's JavaScriptModule: a JavaScript-side interface callable from Java.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
