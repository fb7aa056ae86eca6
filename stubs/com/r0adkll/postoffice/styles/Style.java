/*
 * Stand-in for PostOffice's dialog styles (com.r0adkll.postoffice): a style supplies the dialog's
 * content view and hears which button closed it.
 */
package com.r0adkll.postoffice.styles;

import android.view.View;

public interface Style {

    View getContentView();

    void onButtonClicked(int which);
}
