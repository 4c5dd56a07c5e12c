package com.zentero.framework.ui;

import android.view.View;

/**
 * A plain click listener; the caller writes onClick.
 */
public interface ClickListener extends View.OnClickListener {
}
