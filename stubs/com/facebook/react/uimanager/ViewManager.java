// Stand-in for React Native's ViewManager (native views for JavaScript); no JavaScript runs here.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
