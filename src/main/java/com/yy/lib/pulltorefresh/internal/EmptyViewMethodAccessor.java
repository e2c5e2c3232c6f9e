/*
 * Declares two setters that take a View: an internal one and a public one.
 */
package com.yy.lib.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor
{

    public void setEmptyViewInternal(View view);

    public void setEmptyView(View view);

}
