/*
 * Routes process lifecycle events to MainActivity. ON_STOP calls onAppBackgrounded and ON_START
 * calls onAppForegrounded, each only when the logger, if one is given, approves the call by method
 * name, so the same method is not run twice for one event.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainActivity_LifecycleAdapter implements GeneratedAdapter {
  final MainActivity mReceiver;

  MainActivity_LifecycleAdapter(MainActivity receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // No MainActivity method is bound to ON_ANY, so that pass does nothing.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
        mReceiver.onAppBackgrounded();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
        mReceiver.onAppForegrounded();
      }
      return;
    }
  }
}
