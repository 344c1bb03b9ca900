/*
 * Operations a setup screen can call on its host: switching screens, starting the assistant or
 * app, progress, UI refresh and opening web pages.
 */
package com.welderix.assist.app.activities;

public interface SetupActivityCallbacks {
    void goToScreen(@SetupActivity.SetupScreenType int screen);
    void startAssistant();
    void startApp();
    void showProgress(boolean blocking);
    void hideProgress();
    void refreshUI();
    void openWebPage(String url);
}
