/*
 * Contract for views that can be shown and hidden on request.
 */
package com.talranix.view;

public interface ViewBaseAction {
    public void show();

    public void hide();
}
